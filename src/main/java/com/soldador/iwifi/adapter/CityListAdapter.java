/*
 * Lists cities under first-letter section headers and maps each letter to the first row that
 * carries it, so an index bar can jump to a section. Letters are recorded in order of first
 * appearance, which groups rows correctly only when the list is already ordered by sortKey.
 * getView draws a header whenever a row's letter differs from the previous row's letter.
 */
package com.soldador.iwifi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldador.iwifi.R;
import com.soldador.iwifi.entity.CityInfoEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityListAdapter extends ListBaseAdapter<CityInfoEntity> implements SectionIndexer {

    private HashMap<String, Integer> sectionPositions = new HashMap<String, Integer>();
    private List<String> sectionLetters = new ArrayList<String>();

    /**
     * Unlike the base class, this constructor reads list directly, so it needs a non-null list.
     * Rows whose sortKey is null or empty get no section entry.
     */
    public CityListAdapter(Activity activity, List<CityInfoEntity> list) {
        super(activity, list);

        int size = list.size();
        for(int i = 0; i < size; i++) {
            String key = list.get(i).sortKey;
            if(key != null && !"".equals(key)) {
                String letter = key.toUpperCase().substring(0, 1);
                // Only the first index per letter is kept: the keys "bj", "bd", "cd" give B→0 and
                // C→2.
                if(!sectionPositions.containsKey(letter)) {
                    sectionLetters.add(letter);
                    sectionPositions.put(letter, i);
                }
            }
        }
    }

    public List<String> getSectionLetters() {
        return sectionLetters;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder = null;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.city_list_item, parent, false);
            holder = new CityViewHolder();
            holder.nameText = (TextView)convertView.findViewById(R.id.tvName);
            holder.sectionText = (TextView)convertView.findViewById(R.id.tvSection);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder)convertView.getTag();
        }

        CityInfoEntity cityInfo = getItem(position);
        holder.nameText.setText(cityInfo.cityName);
        // Every row's sortKey must be non-empty here, although the constructor tolerates empty
        // keys.
        char firstChar = cityInfo.sortKey.toUpperCase().charAt(0);
        if(position == 0) {
            showSection(holder.sectionText, String.valueOf(firstChar));
        } else {
            char lastFc = getItem(position - 1).sortKey.toUpperCase().charAt(0);
            if(firstChar != lastFc) {
                showSection(holder.sectionText, String.valueOf(firstChar));

            } else {
                holder.sectionText.setVisibility(View.GONE);

            }
        }

        return convertView;
    }

    private void showSection(TextView textView, String letter) {
        textView.setVisibility(View.VISIBLE);
        // The "#" section shows the current-city label 当前城市 in place of the letter.
        if("#".equals(letter)) {
            textView.setText("当前城市");
        } else {
            textView.setText(letter);
        }
    }

    @Override
    public int getPositionForSection(String letter) {
        // Returns -1 for a letter that no row starts with, and SectionBar treats -1 as no jump.
        if(sectionPositions.containsKey(letter)) {
            return sectionPositions.get(letter);
        }
        return -1;
    }

    static class CityViewHolder {
        TextView nameText;
        TextView sectionText;
    }
}
