/*
 * Turns a list of string maps into ListView rows, one per map, each showing three HTML texts and a
 * stone badge. getView inflates a row only when no recycled view is given. It keeps the row's
 * TextViews in a ViewHolder set as the view's tag, so reused rows skip findViewById. The badge is
 * either a red ring drawn in code or a stone drawable picked from the map's "couleur" entry.
 */
package com.jalvivo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class ResultatListViewAdapter extends BaseAdapter {

	private Context context;
    /**
     * When true, every row gets the red ring even if its map has a colour.
     */
    private boolean isCirconferenceDefaut;

    /**
     * Liste des éléments à afficher dans la listeView
     */
    protected List<HashMap<String, String>> listItem;

    /**
     * Permet de créer des layout à partir de layout XML
     */
	private LayoutInflater inflater;

	public ResultatListViewAdapter(Context context, List<HashMap<String, String>> list, boolean isCirconferenceDefaut){
        this.context=context;
        this.isCirconferenceDefaut=isCirconferenceDefaut;
		listItem = list;
		inflater = LayoutInflater.from(context);
	}
	public int getCount() { return listItem.size();}	
	public Object getItem(int position) { return listItem.get(position);}
	/**
	 * The position doubles as the id, so ids hold only while the list is unchanged.
	 */
	public long getItemId(int position) { return position; }
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();	
			convertView = inflater.inflate(R.layout.resultat_pratique_item, parent, false);
			holder.tvNoPierre = (TextView)convertView.findViewById(R.id.TvNoPierre);
			holder.tvJoueurInfo = (TextView)convertView.findViewById(R.id.tvJoueurInfo);
            holder.tvInfoShot = (TextView) convertView.findViewById(R.id.tvInfoShot);
			convertView.setTag(holder);
		}		
		else {		
			holder = (ViewHolder)convertView.getTag();
		}

		HashMap<String, String> map = listItem.get(position);
		// Values are parsed as HTML, so tags such as <b> show as styling, not as text.
		holder.tvNoPierre.setText(Html.fromHtml(map.get("TvNoPierre")));
		holder.tvJoueurInfo.setText(Html.fromHtml(map.get("tvJoueurInfo")));
        holder.tvInfoShot.setText(Html.fromHtml(map.get("tvInfoShot")));

        //sans couleur de pierre, on affiche un cercle
        if(isCirconferenceDefaut==true || map.get("couleur")==null ){
            //l'image est dessinée par le code
            ShapeDrawable oval = new ShapeDrawable (new OvalShape());
            // Only the outline is painted, 12 pixels wide, and the inside stays transparent.
            oval.getPaint().setStyle(Paint.Style.STROKE);
            oval.getPaint().setStrokeWidth(12);
            oval.getPaint().setColor(Color.RED);
            // setBackground exists from API 16; older devices use setBackgroundDrawable instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.tvNoPierre.setBackground(oval);
            }else{
                holder.tvNoPierre.setBackgroundDrawable(oval);
            }

        }
        else{
            final float scale = context.getResources().getDisplayMetrics().density;
            // Converts 50 dp to pixels, rounded: at density 2.0, 50 * 2.0 + 0.5 = 100.5, truncated
            // to 100; at density 1.5, 75.5 gives 75.
            int pixels = (int) (50 * scale + 0.5f);
            holder.tvNoPierre.setTextColor(Color.WHITE);
            holder.tvNoPierre.setWidth(pixels);
            holder.tvNoPierre.setHeight(pixels);
            // Padding is in raw pixels, while setTextSize(14) is in sp.
            holder.tvNoPierre.setPadding(0, 7, 0, 0);
            holder.tvNoPierre.setTextSize(14);
            holder.tvNoPierre.setTypeface(holder.tvNoPierre.getTypeface(), Typeface.BOLD);
            // valueOf needs an exact constant name and throws IllegalArgumentException for any
            // other string.
            CouleurEnum couleur=CouleurEnum.valueOf(map.get("couleur"));

            // Text stays white except for JAUNE and VERT, which switch it to black; a constant
            // with no case keeps the background the row already had.
            switch (couleur){
                case ROUGE:
                    holder.tvNoPierre.setBackgroundResource(R.drawable.pierre_rouge);
                    break;
                case BLEU:
                    holder.tvNoPierre.setBackgroundResource(R.drawable.pierre_bleu);
                    break;
                case JAUNE:
                    holder.tvNoPierre.setTextColor(Color.BLACK);
                    holder.tvNoPierre.setBackgroundResource(R.drawable.pierre_jaune);
                    break;
                case VERT:
                    holder.tvNoPierre.setTextColor(Color.BLACK);
                    holder.tvNoPierre.setBackgroundResource(R.drawable.pierre_verte);
                    break;
                case NOIR:
                    holder.tvNoPierre.setBackgroundResource(R.drawable.pierre_noir);
                    break;
            }

        }

		return convertView;
	}
	
	
	private class ViewHolder {
		TextView tvJoueurInfo;
		TextView tvNoPierre;
        TextView tvInfoShot;
	}
}
