/*
 * Binds a list of CardGroup objects to rows of the listmemodownloads layout, showing each group's
 * code and description. Recycled rows keep their looked-up child views in a ViewHolder stored as
 * the row tag, so findViewById runs only when a row is first inflated.
 */
package garnovio.android.fce.memorapp;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import garnovio.android.fce.R;
import garnovio.android.fce.memorapp.pojo.CardGroup;

import java.util.ArrayList;

public class MemoDownloadAdapter extends ArrayAdapter<CardGroup> {

	private final Context mContext;
	private ArrayList<CardGroup> al;

	public static class ViewHolder {
		TextView tvitem;
		TextView tvdes;
		ImageView ibdownload;
	}

	public MemoDownloadAdapter(Context context, int textViewResourceId,
			ArrayList<CardGroup> objects) {
		super(context, textViewResourceId, objects);
		this.mContext = context;
		// al is the same list handed to the superclass, so positions here match the caller's list.
		this.al = objects;
	}

	public View getView(int position, View contentView, ViewGroup parent) {
		View rowView = contentView;
		ViewHolder holder = null;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.listmemodownloads, null);

			// configure view holder
			holder = new ViewHolder();

			holder.tvitem = (TextView) rowView.findViewById(R.id.tvitem);
			holder.tvdes = (TextView) rowView.findViewById(R.id.tvdes);
			holder.ibdownload = (ImageView) rowView
					.findViewById(R.id.ibdownload);

			rowView.setTag(holder);

		} else {
			// A recycled row already carries its holder in the tag set when it was inflated.
			holder = (ViewHolder) rowView.getTag();
		}

		CardGroup objectPlace = al.get(position);
		// A null entry leaves the row's previous texts in place.
		if (objectPlace != null) {
			holder.tvitem.setText(new SpannableString(objectPlace.getCod()));
			holder.tvdes.setText(new SpannableString(objectPlace
					.getDescription()));
		}
		return rowView;

	}

	/* Code to give MD5 key based on an input */
	private String getStringHash(String strFileName) {
		return Util.getStringHash(strFileName);
	}

}
