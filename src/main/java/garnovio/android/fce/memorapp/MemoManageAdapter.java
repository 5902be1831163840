/*
 * Builds the rows of the group list shown by MemoManageActivity, each with the description, the
 * item count on the open button, and buttons to edit, select and delete. Row views are reused
 * through a ViewHolder kept in the view's tag. Each button gets a tag of the form prefix:position,
 * which the activity's onClick parses. The selected group's code is read from StatoBoard once in
 * the constructor, so a change of selection shows only after the adapter is rebuilt.
 */
package garnovio.android.fce.memorapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import garnovio.android.fce.R;
import garnovio.android.fce.memorapp.appviews.BaseButton;
import garnovio.android.fce.memorapp.appviews.BaseTextView;
import garnovio.android.fce.memorapp.pojo.CardGroup;

import java.util.ArrayList;

public class MemoManageAdapter extends ArrayAdapter<CardGroup> {

	private final Context mContext;
	ArrayList<CardGroup> alCards;

	public static class ViewHolder {
		BaseTextView tvdes;
		BaseButton btnok; // load items
		ImageButton btnman; // modify group
		ImageButton btnset ; // set category to show
		ImageButton btndeletegroup; // delete group
		LinearLayout llgroupitem;
	}
    private String cod="";
	public MemoManageAdapter(Context context, int textViewResourceId,
			 ArrayList<CardGroup> alCards) {

		super(context, textViewResourceId, alCards);
		this.mContext = context;
		this.alCards = alCards;
		MyApplication myapp = (MyApplication) mContext.getApplicationContext();
		cod=myapp.getStatoBoard().getProviderFilter();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
        ViewHolder holder;
        
        // A fresh row is inflated and its children are looked up once; recycled rows reuse the
        // cached holder.
        if (view == null) {
            // LayoutInflater is used to construct View objects from XML files:
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.listmemogroupitem, null);
            holder=new ViewHolder();
            holder.tvdes=(BaseTextView) view.findViewById(R.id.tvdes);
            holder.btnok = (BaseButton) view.findViewById(R.id.btnok);
            holder.btnman = (ImageButton) view.findViewById(R.id.btnman);
            holder.btnset = (ImageButton) view.findViewById(R.id.btnset);
            holder.btndeletegroup = (ImageButton) view.findViewById(R.id.btndeletegroup);
            holder.llgroupitem=(LinearLayout) view.findViewById(R.id.llgroupitem);
            
            view.setTag(holder);
        } else {
        	holder = (ViewHolder) view.getTag();
        }
        CardGroup group = alCards.get(position);
        holder.tvdes.setText(group.getDescription());
        holder.btnok.setText(group.getNumero());  	
         
        // Tags are rewritten on every bind because a recycled view may still carry another
        // position's tags; for example row 5 gets "bdl:5".
        holder.btnok.setTag("bok:"+position);
        holder.btnman.setTag("bma:"+position);
        holder.btnset.setTag("bst:"+position);
        holder.btndeletegroup.setTag("bdl:"+position);
        
        // Both branches set a background, so a recycled row never keeps the marker of the group it
        // showed before.
        if (cod.equals(group.getCod())){
        	holder.btnset.setBackgroundResource(R.drawable.selectorfacep);
        }else{
        	holder.btnset.setBackgroundResource(R.drawable.selectorface);
        }
        
        // The group with code "1" cannot be edited or deleted from this list; its edit and delete
        // buttons are hidden, and both states are set so recycled rows stay correct.
        if (group.getCod().equals("1")) {
        	holder.btnman.setVisibility(View.INVISIBLE);
        	holder.btndeletegroup.setVisibility(View.INVISIBLE);
        	
        }else {
        	holder.btnman.setVisibility(View.VISIBLE);
        	holder.btndeletegroup.setVisibility(View.VISIBLE);
        	
        }

       // Even positions get backgeven and odd ones backgodd, giving alternating row colours.
       if ((position)%2==0)	{
    		holder.llgroupitem.setBackgroundColor(mContext.getResources().getColor(R.color.backgeven));  
       }else{
    	   holder.llgroupitem.setBackgroundColor(mContext.getResources().getColor(R.color.backgodd));
    	} 

		return view;
	}

}
