package garnovio.android.fce.memorapp.pojo;

/**
 * One card: the item shown on the tile, its meaning and note, its rowid and, when the card is also
 * in the study group, the study group's copy of the item. Values come in that column order.
 */
public class Card extends Querable {
	private String item;
	private String meaning;
	private String note;
	private String rowid;
	private String study;

	public Card() {
	}

	public Card(String[] params) {
		setParams(params);
	}

	@Override
	public void setParams(String[] params) {
		item = params.length > 0 ? params[0] : null;
		meaning = params.length > 1 ? params[1] : null;
		note = params.length > 2 ? params[2] : null;
		rowid = params.length > 3 ? params[3] : null;
		study = params.length > 4 ? params[4] : null;
	}

	public String getImage() {
		return item;
	}

	public String getDescription() {
		return meaning;
	}

	public String getNote() {
		return note;
	}

	public String getRowid() {
		return rowid;
	}

	public String getStudy() {
		return study;
	}
}
