/*
 * Holds one memory tile: the image name it shows, its x and y position as floats, and a state
 * among VISIBLE, HIDDEN and GUESSED. A new tile starts HIDDEN at position 0,0 until the setters
 * place it.
 */
package garnovio.android.fce.memorapp;

public class MemoDrawable {

	public enum StateTile {
		VISIBLE, HIDDEN, GUESSED
	};

	private float posxDrawable;
	private float posyDrawable;
	private String image;
	
	StateTile stateTile = StateTile.HIDDEN;
	
	public StateTile getStateTile() {
		return stateTile;
	}

	public void setStateTile(StateTile stateTile) {
		this.stateTile = stateTile;
	}


	public MemoDrawable(String image) {
		this.image = image;
	}

	public float getPosxDrawable() {
		return posxDrawable;
	}

	public void setPosxDrawable(float posxDrawable) {
		this.posxDrawable = posxDrawable;
	}

	public float getPosyDrawable() {
		return posyDrawable;
	}

	public void setPosyDrawable(float posyDrawable) {
		this.posyDrawable = posyDrawable;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
