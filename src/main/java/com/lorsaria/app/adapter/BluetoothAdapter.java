/*
 * List adapter for DeviceInfo entries, each row showing the device's name and identifier.
 * addDevice appends one entry and clear removes all of them, and both refresh the list at once;
 * addDevice does not check for duplicates, so the same device added twice shows as two rows.
 */
package com.lorsaria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsaria.mpos_individual.R;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BluetoothAdapter extends BaseAdapter implements Serializable {

    private Context context;
    private List deviceInfos;

    public BluetoothAdapter(Context context) {
        this.context = context;
        deviceInfos = new ArrayList();
    }

    public void addDevice(DeviceInfo deviceInfo) {
        deviceInfos.add(deviceInfo);
        notifyDataSetChanged();
    }

    public void clear() {
        deviceInfos.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        return deviceInfos.size();
    }

    /**
     * Row lookup for callers, since getItem always returns null; a position outside the list
     * throws IndexOutOfBoundsException.
     */
    public DeviceInfo getDeviceInfo(int position) {
        return (DeviceInfo) deviceInfos.get(position);
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no view to reuse; both branches then write the
        // same name and identifier, so a reused view just has its text replaced.
        if (null == convertView) {
            LayoutInflater listInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = listInflater.inflate(R.layout.choose_bond_blue_listview_item, null);
            ((TextView) convertView.findViewById(R.id.tv_qpos_name)).setText(((DeviceInfo) deviceInfos.get(position)).getName());
            ((TextView) convertView.findViewById(R.id.tv_bond_status)).setText(((DeviceInfo) deviceInfos.get(position)).getIdentifier());
        } else {
            ((TextView) convertView.findViewById(R.id.tv_qpos_name)).setText(((DeviceInfo) deviceInfos.get(position)).getName());
            ((TextView) convertView.findViewById(R.id.tv_bond_status)).setText(((DeviceInfo) deviceInfos.get(position)).getIdentifier());
        }
        return convertView;
    }

}
