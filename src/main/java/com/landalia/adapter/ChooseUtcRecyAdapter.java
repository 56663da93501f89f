/*
 * Lists UTC offsets in a RecyclerView, one row per entry of utc_number, each showing a radio
 * button labelled with the formatted offset and a place name taken from utc_zh or utc_es. The
 * checked row follows selectIndex, which changes only through the constructor or setSelectIndex.
 * setSelectIndex uses oldSelect to also redraw the row that must lose its check. A tap only
 * reports its position to the ChooseUtcAdapterListener and stores it in the radio button's tag;
 * the checked state is recomputed on the next bind.
 */
package com.landalia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.utils.Utils;

public class ChooseUtcRecyAdapter extends RecyclerView.Adapter<ChooseUtcRecyAdapter.UtcHolder> {

    private Context context;
    private ChooseUtcAdapterListener chooseUtcAdapterListener;

    /**
     * Position of the checked row, or -1 for none. Each bind copies it into the radio button's tag
     * and compares the tag with the row position.
     */
    private int selectIndex = -1;//当前位置值已选
    /**
     * Selected position as of the last time that row was bound. setSelectIndex uses it to redraw
     * the row that loses its check, and it stays -1 until the selected row is first bound.
     */
    private int oldSelect = -1;/////当有新的选项，旧的取消时，就值放在这里
    /**
     * Offsets in hours, one per row. Its length is the item count, so both name tables need at
     * least that many entries, in the same order.
     */
    private double[] utc_number;

    /**
     * Place names indexed by row position, in the offset order noted beside each entry. They are
     * used when Utils.isZh(context) is true.
     */
    private String[] utc_zh = {"萨摩亚群岛",//UTC -11
            "夏威夷", //UTC -10
            "阿拉斯加", //UTC -9
            "太平洋时间\u00A0(美国和加拿大)", //UTC -8
            "奇瓦瓦、拉巴斯、马萨特兰", //UTC -7
            "瓜达拉哈拉、墨西哥城、蒙特雷", //UTC -6
            "波哥大、利马、基多", //UTC -5
            "大西洋时间(加拿大)", //UTC -4
            "纽芬兰", //UTC -3.5
            "巴西利亚", //UTC -3
            "协调世界时-02",  //UTC -2
            "佛得角群岛", //UTC -1
            "格林威治", //UTC 0
            "阿姆斯特丹、柏林、罗马", //UTC +1
            "安曼", //UTC +2
            "巴格达", //UTC +3
            "德黑兰", //UTC +3.5
            "阿布扎比、马斯喀特", //UTC +4
            "喀布尔", //UTC +4.5
            "塔什干", //UTC +5
            "钦奈、加尔各答、孟买", //UTC +5.5
            "阿斯塔纳", //UTC +6
            "仰光", //UTC +6.5
            "克拉斯诺亚尔斯克", //UTC +7
            "北京、香港特别行政区、乌鲁木齐", //UTC +8
            "大阪、札幌、东京", //UTC +9
            "阿德莱德", //UTC +9.5
            "布里斯班", //UTC +10
            "马加丹", //UTC +11
            "奥克兰、惠灵顿", //UTC +12
    };

    private String[] utc_es = {"Samoa",//UTC -11
            "Hawaii", //UTC -10
            "Alaska", //UTC -9
            "Pacific\u00A0Time\u00A0(US\u00A0&\u00A0Canada)", //UTC -8
            "Chihuahua,La\u00A0Paz,Mazatlan", //UTC -7
            "Guadalajara,Mexico\u00A0City,Monterrey", //UTC -6
            "Bogota,Lima,Quito", //UTC -5
            "Atlantic\u00A0Time\u00A0(Canada)", //UTC -4
            "Newfoundland", //UTC -3.5
            "Brasilia", //UTC -3
            "Coordinated\u00A0Universal\u00A0Time-02",  //UTC -2
            "Cape\u00A0Verde\u00A0Is", //UTC -1
            "Greenwich", //UTC 0
            "Amsterdam,Berlin,Rome", //UTC +1
            "Amman", //UTC +2
            "Baghdad", //UTC +3
            "Tehran", //UTC +3.5
            "Abu\u00A0Dhabi,Muscat", //UTC +4
            "Kabul", //UTC +4.5
            "Tashkent", //UTC +5
            "Chennai,Kolkata,Mumbai", //UTC +5.5
            "Astana", //UTC +6
            "Yangon\u00A0(Rangoon)", //UTC +6.5
            "Krasnoyarsk", //UTC +7
            "Beijing,Hong\u00A0Kong,Urumqi", //UTC +8
            "Osaka,Sapporo,Tokyo", //UTC +9
            "Adelaide", //UTC +9.5
            "Brisbane", //UTC +10
            "Magadan", //UTC +11
            "Auckland,Wellington", //UTC +12
            "Auckland,Wellington",
    };

    public ChooseUtcRecyAdapter(Context context, double[] utc_number) {
        this.utc_number = utc_number;
        this.context = context;
    }

    /**
     * The row at selectIndex shows as checked from its first bind; -1 leaves every row unchecked.
     */
    public ChooseUtcRecyAdapter(Context context, double[] utc_number, int selectIndex) {
        this.utc_number = utc_number;
        this.context = context;
        this.selectIndex = selectIndex;
    }

    /**
     * Redraws the newly selected row and, when it differs from oldSelect and oldSelect is set, the
     * old one too, so only one radio button stays checked. Example: with oldSelect 3 and new index
     * 7, rows 3 and 7 are refreshed, and rebinding sets both tags to 7, which checks row 7 and
     * clears row 3.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        if (selectIndex >= 0 && selectIndex != oldSelect) {
            if (oldSelect >= 0)
                notifyItemChanged(oldSelect);
            notifyItemChanged(selectIndex);
        }
        notifyItemChanged(selectIndex);
    }

    public void setChooseUtcAdapterListener(ChooseUtcAdapterListener chooseUtcAdapterListener) {
        this.chooseUtcAdapterListener = chooseUtcAdapterListener;
    }

    @Override
    public UtcHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.items_choose_utc, parent, false);
        UtcHolder holder = new UtcHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return utc_number.length;
    }

    @Override
    public void onBindViewHolder(final UtcHolder holder, final int position) {
        if (holder != null) {
            holder.utcRbtn.setText(utcToString(utc_number[position]));
            // The language check runs on every bind, so a redrawn row uses whichever table matches
            // the current context.
            if (Utils.isZh(context)) {
                holder.utcText.setText(utc_zh[position]);
            } else {
                holder.utcText.setText(utc_es[position]);
            }

            // Resets the tag to the current selection on every bind. This discards any position a
            // tap stored on this recycled holder.
            holder.utcRbtn.setTag(selectIndex);

            // Once the selected row is bound, its position becomes oldSelect, so the next
            // setSelectIndex can clear it.
            if (selectIndex >= 0 && selectIndex != oldSelect) {
                if (selectIndex == position)
                    oldSelect = selectIndex;
            }

            // Without a listener the tap does nothing. With one, the position is reported and
            // written into the tag, but the radio button is not rechecked until the row is bound
            // again.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chooseUtcAdapterListener != null) {
                        chooseUtcAdapterListener.chooseUtc(position);
                        holder.utcRbtn.setTag(position);
                    }
                }
            });

            // A row is checked exactly when the tag, just set to selectIndex, equals its position;
            // when selectIndex is -1, no row matches.
            if ((int) holder.utcRbtn.getTag() == position) {
                holder.utcRbtn.setChecked(true);
            } else {
                holder.utcRbtn.setChecked(false);
            }
        }
    }

    /**
     * Builds the label by splitting the decimal text of the offset. A fraction of exactly .5 is
     * kept, and any other fraction is dropped by the int cast. Trace: -3.5 gives parts ["-3","5"]
     * and "UTC -3.5"; 8.0 gives ["8","0"] and "UTC+8"; -11.0 gives "UTC -11". Negative labels use
     * a space where positive ones use a plus, because the minus sign comes from the number.
     */
    private String utcToString(double utcNumber) {
        String[] utcs = String.valueOf(utcNumber).split("\\.");
        if (utcs.length > 1) {
            if (!utcs[1].equals("5"))
                return utcNumber >= 0 ? "UTC+" + (int) utcNumber : "UTC " + (int) utcNumber;
            if (utcNumber >= 0)
                return "UTC+" + utcNumber;
            else
                return "UTC" + " " + utcNumber;
        } else {
            return String.valueOf(utcNumber);
        }
    }

    /**
     * Holds the radio button, the name text and the whole row view of one items_choose_utc row;
     * the row view is the click target.
     */
    public class UtcHolder extends RecyclerView.ViewHolder {

        private RadioButton utcRbtn;
        private TextView utcText;
        private View view;

        public UtcHolder(View v) {
            super(v);
            view = v;
            utcRbtn = (RadioButton) v.findViewById(R.id.utc_rbtn);
            utcText = (TextView) v.findViewById(R.id.utc_text);
        }
    }

    /**
     * Called with the tapped row's position, and only while a listener is set.
     */
    public interface ChooseUtcAdapterListener {
        public void chooseUtc(int position);
    }
}
