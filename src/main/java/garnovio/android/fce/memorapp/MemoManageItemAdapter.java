/*
 * Shows each Card as a row with its word, meaning and note, and tags the row's manage, study and
 * delete buttons with "bma:", "bst:" and "bdl:" plus the position so the activity's onClick can
 * find the card. Rows are recycled through a ViewHolder kept in the view's tag. parola is coloured
 * red inside the word and cod decides whether the study button shows; the activity sets both
 * before setAdapter.
 */
package garnovio.android.fce.memorapp;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import garnovio.android.fce.R;
import garnovio.android.fce.memorapp.appviews.BaseTextView;
import garnovio.android.fce.memorapp.pojo.Card;

import java.util.ArrayList;

public class MemoManageItemAdapter  extends ArrayAdapter<Card> {
	private final Context mContext;
	
	String parola="";
	String cod = "";
	/**
	 * The same list given to super; getView reads it directly by position.
	 */
	ArrayList<Card> alCards;

	public MemoManageItemAdapter(Context context, int textViewResourceId,
			ArrayList<Card> alCards) {
		super(context, textViewResourceId, alCards);
		this.mContext = context;
		this.alCards=alCards;

	}

	public String getCod() {
		return cod;
	}

	public void setCod(String cod) {
		this.cod = cod;
	}

	public String getParola() {
		return parola;
	}

	public void setParola(String parola) {
		this.parola = parola;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only for newly inflated rows; recycled rows reuse the holder
		// from the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listmemocarditem, null);
			
			holder = new ViewHolder();
			holder.tvitem = (BaseTextView) convertView.findViewById(R.id.tvitem);
			holder.tvmeaning = (BaseTextView) convertView.findViewById(R.id.tvmeaning);
			holder.tvnote = (BaseTextView) convertView.findViewById(R.id.tvnote);
			holder.btnmanage =(ImageButton) convertView.findViewById(R.id.btnmanage);
			holder.btnstudygroup =(ImageButton) convertView.findViewById(R.id.btnstudygroup);
			holder.btndelete =(ImageButton) convertView.findViewById(R.id.btndelete);
			holder.llcarditem =(LinearLayout) convertView.findViewById(R.id.llcarditem);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Card c = alCards.get(position);

		if(c!=null){
		// Wraps each occurrence of parola in a red font tag and renders it as HTML, e.g. word
		// "house" with parola "us" shows "ho<font color=red>us</font>e".
		holder.tvitem.setText(Html.fromHtml(c.getImage().replace(parola, "<font color=red>"+parola+"</font>")));
		holder.tvmeaning.setText(c.getDescription());
		holder.tvnote.setText(c.getNote());
		holder.btnmanage.setTag("bma:"+position);
		holder.btnstudygroup.setTag("bst:"+position);
		holder.btndelete.setTag("bdl:"+position);

		// The study toggle is removed when the list shows category 1 itself.
		if(cod.equals("1")){
			holder.btnstudygroup.setVisibility(View.GONE);
		}else{
		// getStudy holds the word joined from category 1, so equal words mean a study copy exists
		// and the pressed background is used.
		if(c.getImage().equals(c.getStudy())){
			holder.btnstudygroup.setBackgroundResource(R.drawable.selectorstudyp);
		}else{
			holder.btnstudygroup.setBackgroundResource(R.drawable.selectorstudy);
		}
		}
		// Rows alternate background colour by position parity.
		if(position%2==0){
			holder.llcarditem.setBackgroundColor(mContext.getResources().getColor(R.color.backgeven));
		}else{
			holder.llcarditem.setBackgroundColor(mContext.getResources().getColor(R.color.backgodd));
		}
		
		
		
		
		
		
	
		}
		

		return convertView;
	}

	public static class ViewHolder {
		BaseTextView tvitem;
		BaseTextView tvmeaning;
		BaseTextView tvnote;
		ImageButton btnmanage;
		ImageButton btnstudygroup;
		ImageButton btndelete;
		LinearLayout llcarditem;
	}

}
