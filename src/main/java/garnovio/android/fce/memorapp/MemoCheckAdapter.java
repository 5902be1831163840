/*
 * Lists the candidate cards of a check round, showing each card's description in a row inflated
 * from listmemocheckitem. getView reads from its own alCards field, which setAlCards replaces.
 * Rows are reused through a ViewHolder tag, so findViewById runs only when a row is first
 * inflated.
 */
package garnovio.android.fce.memorapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import garnovio.android.fce.R;
import garnovio.android.fce.memorapp.appviews.BaseTextView;
import garnovio.android.fce.memorapp.pojo.Card;

import java.util.ArrayList;

public class MemoCheckAdapter extends ArrayAdapter<Card> {
	private final Context mContext;
	private ArrayList<Card> alCards;

	public static class ViewHolder {
		BaseTextView tvitem;

	}

	public MemoCheckAdapter(final Context context, final int textViewResourceId,
			final ArrayList<Card> alCards) {
		super(context, textViewResourceId, alCards);
		mContext = context;
		setAlCards(alCards);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.listmemocheckitem, null);
			holder = new ViewHolder();
			holder.tvitem = (BaseTextView) row.findViewById(R.id.tvitem);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// A null card leaves a recycled row showing its previous text.
		final Card s = alCards.get( position);
		if (s != null) {
			holder.tvitem.setText(s.getDescription());
		}
		return row;
	}

	public void setAlCards(final ArrayList<Card> alCards) {
		this.alCards = alCards;
	}

}
