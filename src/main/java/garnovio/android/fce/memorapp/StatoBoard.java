/*
 * Holds the mutable state that screens share through MyApplication: the game state, tile counts,
 * the active group's cards and drawables, and the content-provider settings that select the group.
 * Getters and setters read and write fields directly, with no checks.
 */
package garnovio.android.fce.memorapp;

import garnovio.android.fce.memorapp.pojo.Card;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Classe che contiene lo stato della board
 *
 */
public class StatoBoard {
	public enum State {
		PAUSE, READY, RUNNING, CHECKING,END, WRONG,SOLUTIONS, COMPLETED,
		DRAWTILE1, DRAWTILE2
	};
	/**
	 * Null until setState is called; nothing here moves between states.
	 */
	private State state;
	public State getState() {
		return state;
	}
	public void setState(State state) {
		this.state = state;
	}
	
	// Width and height of the tiles (against the width and height of the screen)
	private int TILESH;
	private int TILESV;

	
	/**
	 * Null until the main screen stores the loaded cards; shuffleAlCards throws on null.
	 */
	ArrayList<Card> alCards;
	/**
	 * The main screen sets this to null before starting a game; shuffleAlDrawables throws on null.
	 */
	ArrayList<MemoDrawable> alDrawables;
	
	public ArrayList<Card> getAlCards() {
		return alCards;
	}
	public void setAlCards(ArrayList<Card> alCards) {
		this.alCards = alCards;
	}
	public ArrayList<MemoDrawable> getAldrawables() {
		return alDrawables;
	}
	public void setAlDrawables(ArrayList<MemoDrawable> alDrawables) {
		this.alDrawables = alDrawables;
	}

	/**
	 * Rewritten from preferences on each getStatoBoard call, with "3" as the default.
	 */
	String providerFilter;
	
	public String getProviderFilter() {
		return providerFilter;
	}
	public void setProviderFilter(String providerFilter) {
		this.providerFilter = providerFilter;
	}

	/**
	 * Shuffle all al
	 */
	public void shuffleAlCards() {
        // Suffle The array 
		Collections.shuffle(this.alCards);
	}
	public void shuffleAlDrawables() {
        // Suffle The array 
		Collections.shuffle(this.alDrawables);
	}
	private String providerPackage;
	private String authority;
	private String description;
	private String folder;
	private String orientation;
	/**
	 * Starts true until setTimeok changes it.
	 */
	private boolean timeok = true;

	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getAuthority() {
		return authority;
	}
	public void setAuthority(String authority) {
		this.authority = authority;
	}
	/**
	 * Lowercases on read, so the stored value may be in any case; it throws if no folder was set,
	 * and MyApplication sets one on every getStatoBoard call.
	 */
	public String getFolder() {
		return folder.toLowerCase();
	}
	public void setFolder(String folder) {
		this.folder = folder;
	}
	public String getProviderPackage() {
		return providerPackage;
	}
	public void setProviderPackage(String providerPackage) {
		this.providerPackage = providerPackage;
	}
	public int getTILESH() {
		return TILESH;
	}
	public void setTILESH(int tILESH) {
		TILESH = tILESH;
	}	
	public int getTILESV() {
		return TILESV;
	}
	public void setTILESV(int tILESV) {
		TILESV = tILESV;
	}
	public String getOrientation() {
		return orientation;
	}
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}
	public boolean isTimeok() {
		return timeok;
	}
	public void setTimeok(boolean timeok) {
		this.timeok = timeok;
	}
}
