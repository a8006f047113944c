/*
 * Binds each lullaby to a list row showing its title and colours the row to mark the song that is
 * playing. The fragment pushes the latest playback snapshot through updateLullabyInfo, which
 * stores it and redraws the rows.
 */
package com.fenvetix.mybabytoday.app.tools.sleep.lullaby;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvetix.mybabytoday.R;
import com.fenvetix.mybabytoday.app.tools.sleep.lullaby.player.PlayingLullabyInfo;

import java.util.List;

public class LullabyAdapter extends ArrayAdapter<Lullaby> {

    /**
     * Stays null until the first snapshot arrives; while null, getView does not set the
     * background, so a recycled row keeps whatever colour it had.
     */
    private PlayingLullabyInfo lullabyInfo = null;

    public LullabyAdapter(Context context, int resource, List<Lullaby> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        // A recycled row is reused as is, so the title and background below must be set on every
        // call.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.lullaby_item_view, parent, false);

        } else {
            view = convertView;
        }

        Lullaby lullaby = getItem(position);
        if (lullaby != null) {

            TextView textView = (TextView) view.findViewById(R.id.title);
            textView.setText(lullaby.resId);

            if (lullabyInfo != null) {
                boolean highlight = false;
                // A row is highlighted only when its title resource matches the snapshot's and
                // playback is running; the current song while paused gets white like the others.
                if (lullaby.resId == lullabyInfo.titleRes && lullabyInfo.isPlaying) {
                    highlight = true;
                }
                view.findViewById(R.id.root).setBackgroundColor(getContext().getResources().getColor(highlight ? R.color.lullaby_highlight : R.color.white));
            }

        }

        return view;
    }

    public void updateLullabyInfo(PlayingLullabyInfo lullabyInfo) {

        this.lullabyInfo = lullabyInfo;
        notifyDataSetChanged();
    }
}
