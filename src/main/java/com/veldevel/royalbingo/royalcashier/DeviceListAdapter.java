package com.veldevel.royalbingo.royalcashier;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import java.util.List;

/**
 * The device list adapter used to integrate the list_bluetooth view with the activity.
 */
public class DeviceListAdapter extends BaseAdapter {
    /**
     * -1 means nothing is selected. The constructor sets it to 0 when the list is non-empty, and
     * getSelectedItem must not be called while it is -1.
     */
    int selectedPosition = -1;
    private List<BluetoothDevice> devices; // List with the devices

    private Context context; // Context that the device adapter belongs to

    /**
     * Initialize the device adapter, setting the selected index to 0 in case there is any bluetooth device
     * available.
     *
     * @param list Device list
     */
    public DeviceListAdapter(List<BluetoothDevice> list, Context con) {
        if (list.size() > 0)
            selectedPosition = 0;
        devices = list;
        context = con;
    }


    @Override
    public int getCount() {
        return devices.size();
    }


    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    /**
     * Get the selected item from the list
     *
     * @return Current selected item
     */
    public BluetoothDevice getSelectedItem() {
        return devices.get(selectedPosition);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_bluetooth, null);
            holder = new ViewHolder();
            holder.rdoBlu = convertView.findViewById(R.id.rdoBlu);
            final ViewHolder clickedHolder = holder;
            holder.rdoBlu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener reads the holder's position at click time, so a recycled row
                    // selects the position it currently shows.
                    selectedPosition = clickedHolder.position;
                    notifyDataSetChanged();
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recycled views must point at the position they now show
        holder.position = position;
        convertView.setBackgroundResource(R.drawable.rcs_transp);
        BluetoothDevice device = devices.get(position);
        holder.rdoBlu.setText(device.getName() + " (" + device.getAddress() + ")");
        // The checked state is recomputed on every bind, so only the selected row appears checked
        // after notifyDataSetChanged.
        holder.rdoBlu.setChecked(selectedPosition == holder.position);

        return convertView;
    }

    /**
     * ViewHolder used to setup the view and behaviour of the radio button in each list item.
     */
    private class ViewHolder {
        int position;
        RadioButton rdoBlu;
    }

}
