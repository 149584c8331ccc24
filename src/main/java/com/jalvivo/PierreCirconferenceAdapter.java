/*
 * Binds an array of circumference strings to list rows, each showing a numbered stone badge and an
 * editable field that holds the array entry. Positions 0 to 7 use the first colour and positions 8
 * onward use the second. Typing checks the value against the default circumference plus or minus
 * the tolerance, converted by the supplied ConvertirUnite, and shows an error when the value is
 * out of range or cannot be parsed. An edit reaches the array only when its field loses focus.
 */
package com.jalvivo;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

public class PierreCirconferenceAdapter extends BaseAdapter {

	private ConvertirUnite convertirUnite;
	/**
	 * The backing array is the caller's own array, not a copy, and the focus listener updates it
	 * in place.
	 */
	protected String[] listItem;
	private LayoutInflater inflater;
	private Context context;
	private CouleurEnum couleurA;
	private CouleurEnum couleurB;

	public PierreCirconferenceAdapter(Context context, String[] values, CouleurEnum couleurA,
			CouleurEnum couleurB, ConvertirUnite convertirUnite) {
		this.convertirUnite = convertirUnite;
		this.context = context;
		this.listItem = values;
		inflater = LayoutInflater.from(context);
		this.couleurA = couleurA;
		this.couleurB = couleurB;
	}

	@Override
	public int getCount() {
		return listItem.length;
	}

	@Override
	public String getItem(int position) {
		return listItem[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_pierre_layout, parent, false);
			holder.tvPierre = (TextView) convertView.findViewById(R.id.tvPierre);
			holder.edCirconferencePerso = (EditText) convertView
					.findViewById(R.id.edCirconferencePerso);
			// The watcher is attached once, when the row is inflated, and stays with the recycled
			// view; it reaches the row through this final copy of the holder.
			final ViewHolder holderRef = holder;
			holder.edCirconferencePerso.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Bounds are 3.0 − 0.3 and 3.0 + 0.3, i.e. 2.7 and 3.3 before conversion, and
					// they are recomputed on every keystroke.
					double valMin = convertirUnite
							.convertir(Parametres.CIRCONFERENCE_PIERRE_DEFAUT
									- Parametres.CIRCONFERENCE_TOLERENCE);
					double valMax = convertirUnite
							.convertir(Parametres.CIRCONFERENCE_PIERRE_DEFAUT
									+ Parametres.CIRCONFERENCE_TOLERENCE);
					try {
						// A comma is turned into a dot, so "2,9" parses as 2.9; empty or
						// non-numeric text fails to parse and falls into the catch, which sets the
						// same range message.
						String valSaisi = s.toString().replace(",", ".");
						double input = Double.parseDouble(valSaisi);
						if (!isInRange(valMin, valMax, input)) {
							holderRef.edCirconferencePerso.setError(context
									.getString(R.string.Valide).concat(":")
									.concat(String.format("%.2f", valMin)).concat("/")
									.concat(String.format("%.2f", valMax)));
						}
					} catch (Exception e) {
						holderRef.edCirconferencePerso
								.setError(context.getString(R.string.Valide)
										.concat(":").concat(String.format("%.2f", valMin))
										.concat("/").concat(String.format("%.2f", valMax)));
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}

				// Inclusive test that accepts the bounds in either order, so a converter that
				// reverses them still gives a valid range.
				private boolean isInRange(double limite1, double limite2, double valeur) {
					boolean result = false;
					if (limite2 > limite1) {
						if (valeur >= limite1 && valeur <= limite2) {
							result = true;
						} else {
							result = false;
						}
					} else {
						if (valeur >= limite2 && valeur <= limite1) {
							result = true;
						} else {
							result = false;
						}
					}
					return result;
				}

			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reset to white on every bind because a recycled row may still carry the black text set
		// for a yellow or green stone.
		holder.tvPierre.setTextColor(Color.WHITE);
		if (position < 8) {
			switch (couleurA) {
			case ROUGE:
				holder.tvPierre.setBackgroundResource(com.jalvivo.R.drawable.pierre_rouge);
				break;
			case BLEU:
				holder.tvPierre.setBackgroundResource(com.jalvivo.R.drawable.pierre_bleu);
				break;

			case JAUNE:
				holder.tvPierre.setTextColor(Color.BLACK);
				holder.tvPierre.setBackgroundResource(com.jalvivo.R.drawable.pierre_jaune);
				break;
			case VERT:
				holder.tvPierre.setTextColor(Color.BLACK);
				holder.tvPierre.setBackgroundResource(com.jalvivo.R.drawable.pierre_verte);
				break;
			case NOIR:
				holder.tvPierre.setBackgroundResource(com.jalvivo.R.drawable.pierre_noir);
				break;
			default:
				break;
			}
			holder.tvPierre.setText(Integer.valueOf(position + 1).toString());
		} else {
			switch (couleurB) {
			case ROUGE:
				holder.tvPierre.setBackgroundResource(com.jalvivo.R.drawable.pierre_rouge);
				break;
			case BLEU:
				holder.tvPierre.setBackgroundResource(com.jalvivo.R.drawable.pierre_bleu);
				break;

			case JAUNE:
				holder.tvPierre.setTextColor(Color.BLACK);
				holder.tvPierre.setBackgroundResource(com.jalvivo.R.drawable.pierre_jaune);
				break;
			case VERT:
				holder.tvPierre.setTextColor(Color.BLACK);
				holder.tvPierre.setBackgroundResource(com.jalvivo.R.drawable.pierre_verte);
				break;
			case NOIR:
				holder.tvPierre.setBackgroundResource(com.jalvivo.R.drawable.pierre_noir);
				break;
			default:
				break;
			}
			// Numbering restarts for the second colour: position 8 shows 1 and position 15 shows
			// 8.
			holder.tvPierre.setText(Integer.valueOf(position - 8 + 1).toString());

		}
		// setText also fires the watcher above, so a loaded value is validated as soon as the row
		// is bound.
		holder.edCirconferencePerso.setText(listItem[position]);
		// The field's view id is replaced by the row position so the focus listener can tell which
		// array slot to update.
		holder.edCirconferencePerso.setId(position);
		holder.edCirconferencePerso.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Writes back only on focus loss; text still being edited is not yet in
					// listItem.
					listItem[v.getId()] = ((EditText) v).getText().toString();
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView tvPierre;
		EditText edCirconferencePerso;
	}
}
