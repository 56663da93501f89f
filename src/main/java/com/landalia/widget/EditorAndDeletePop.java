/*
 * Popup offering rename, delete and cancel. Before showing it, the caller stores the sensor, its
 * position and its row holder through the setters, and onClick passes them back unchanged. Rename
 * and delete leave the popup open for the listener to close, while cancel, or any tap with no
 * listener, dismisses it.
 */
package com.landalia.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.adapter.SensorRecycleAdapter2;
import com.landalia.entity.Sensor;

/**
 * Bottom popup offered on a long press of a learnt sensor or remote: rename it, delete it, or
 * cancel. The listener gets back the row it was opened for.
 */
public class EditorAndDeletePop extends BasePopWindow implements View.OnClickListener {
    private Sensor sensor;
    /**
     * Stays -1 until setPosition is called, and the listener receives -1 if it never is.
     */
    private int position = -1;
    private SensorRecycleAdapter2.ViewHolder holder;
    private onDeleteAndEditorListner listner;

    public EditorAndDeletePop(Context context, int h) {
        super(context, h);
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_editor_and_delete, null);
        setContentView(contentView);
        TextView tx_editor = (TextView) contentView.findViewById(R.id.tx_editor);
        TextView tx_delete = (TextView) contentView.findViewById(R.id.tx_delete);
        TextView tx_cancel = (TextView) contentView.findViewById(R.id.tx_cancel);
        tx_editor.setOnClickListener(this);
        tx_delete.setOnClickListener(this);
        tx_cancel.setOnClickListener(this);
    }

    public void setSensor(Sensor sensor) {
        this.sensor = sensor;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setHolder(SensorRecycleAdapter2.ViewHolder holder) {
        this.holder = holder;
    }

    public void setOnDeleteAndEditorListner(onDeleteAndEditorListner listner) {
        this.listner = listner;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Without a listener, rename and delete fall through to the else branch and only dismiss.
        if (id == R.id.tx_editor && listner != null) {
            listner.EditorClick(holder, sensor, position);
        } else if (id == R.id.tx_delete && listner != null) {
            listner.DeletClick(holder, sensor, position);
        } else {
            dismiss();
        }
    }

    public interface onDeleteAndEditorListner {
        void EditorClick(SensorRecycleAdapter2.ViewHolder holder, Sensor sensor, int position);

        void DeletClick(SensorRecycleAdapter2.ViewHolder holder, Sensor sensor, int position);
    }
}
