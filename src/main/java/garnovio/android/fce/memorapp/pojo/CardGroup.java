package garnovio.android.fce.memorapp.pojo;

/**
 * One group of cards: its code, description, format, number of cards and md5; values come in that
 * column order. The url of a downloadable group is set apart.
 */
public class CardGroup extends Querable {
	private String cod;
	private String description;
	private String format;
	private String numero;
	private String md5;
	private String url;

	public CardGroup() {
	}

	public CardGroup(String[] params) {
		setParams(params);
	}

	@Override
	public void setParams(String[] params) {
		cod = params.length > 0 ? params[0] : null;
		description = params.length > 1 ? params[1] : null;
		format = params.length > 2 ? params[2] : null;
		numero = params.length > 3 ? params[3] : null;
		md5 = params.length > 4 ? params[4] : null;
	}

	public String getCod() {
		return cod;
	}

	public String getDescription() {
		return description;
	}

	public String getFormat() {
		return format;
	}

	public String getNumero() {
		return numero;
	}

	public String getMd5() {
		return md5;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
