/*
 * Lists, in a RecyclerView, the countries that CountryCodeList reports as supporting phone
 * registration, one row per bean showing its country code and country name.
 */
package com.landalia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.entity.CountryCode;
import com.landalia.global.CountryCodeList;

import java.util.List;

public class SupportCountryAdapter extends RecyclerView.Adapter<SupportCountryAdapter.ViewHolder> {
    private List<CountryCode.CountryCodeBean> list;
    private Context context;

    public SupportCountryAdapter(Context context) {
        this.context = context;
        // The list is fetched once here, and getItemCount and onBindViewHolder both read this same
        // reference afterwards.
        list = CountryCodeList.getInstance().getSupportPhoneRegisterList();

    }

    @Override
    public SupportCountryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with false gives the row the parent's layout parameters while leaving
        // attachment to the RecyclerView.
        View v = LayoutInflater.from(context).inflate(R.layout.list_support_country, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SupportCountryAdapter.ViewHolder holder, int position) {
        CountryCode.CountryCodeBean bean=list.get(position);
        holder.tx_countrycode.setText(bean.getCountryCode());
        holder.tx_country.setText(bean.getCountryName());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Looks up the two text views once per created row, so binding only has to set their text.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tx_countrycode,tx_country;

        public ViewHolder(View itemView) {
            super(itemView);
            tx_countrycode=(TextView)itemView.findViewById(R.id.tx_countrycode);
            tx_country=(TextView)itemView.findViewById(R.id.tx_country);
        }
    }
}
