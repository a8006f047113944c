/*
 * Base for list menus whose rows come from three arrays supplied by subclasses: labels, icon names
 * and URLs, all matched by position. onCreateView builds the list with an adapter that shows each
 * label and resolves its icon name to drawable resources. A click passes the URL at the clicked
 * position to onMenuItemClicked. The three arrays must stay in the same order, and the URL array
 * needs an entry for every label row.
 */
package com.fenvetix.calendarapp.app.more;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.app.BaseFragment;

/**
 * Shared functionality for list-based menus.
 */
public abstract class MenuFragment extends BaseFragment {
	/**
	 * Keys for intent extras that ask for a deep link. MoreFragment only checks whether the
	 * settings key is present and never reads its value.
	 */
	public static final String EXTRA_DEEP_LINK_SETTINGS = "PregMainTabActivity.ExtraDeepLinkSettings";
	public static final String EXTRA_DEEP_LINK_CHECKLIST = "PregMainTabActivity.ExtraDeepLinkChecklist";
	public static final String EXTRA_DEEP_LINK_BUMPIE = "PregMainTabActivity.ExtraDeepLinkBumpie";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.menu_index, null);

		ListView menuListView = (ListView) rootView.findViewById(R.id.menu_list);

		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getUrls is called again on each click and indexed by the row position, so the
				// Nth label opens the Nth URL.
				MenuFragment.this.onMenuItemClicked(getUrls()[position]);
			}
		});

		menuListView.setAdapter(getAdapter());

		return rootView;
	}

	public ListAdapter getAdapter() {
		// The labels are the adapter's items, so there is one row per label, and ArrayAdapter
		// writes each label into the menu_item_header view.
		MenuFragmentAdapter adapter = new MenuFragmentAdapter(getActivity(), R.layout.menu_item,
				R.id.menu_item_header, getMenuLabels());
		adapter.setIcons(getIcons());
		adapter.setMenuLabels(getMenuLabels());

		return adapter;
	}

    public class MenuFragmentAdapter extends ArrayAdapter<String> {
        String[] icons;
        String[] labels;

        private MenuFragmentAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            // The base adapter inflates or reuses the row and sets its label. Only the icon is
            // handled here, and a null icon leaves the image view unchanged.
            row = super.getView(position, convertView, parent);

            final ImageView iconImageView = (ImageView) row.findViewById(R.id.menu_item_icon);
            Drawable menuIcon = getItemIcon(position);
            if (menuIcon != null) {
                iconImageView.setImageDrawable(menuIcon);
            }

            return row;
        }

        public void setMenuLabels(String[] sectionLabels) {
            this.labels = sectionLabels;
        }

        /**
         * Display item icons; In order for this to work properly, icon names have to follow this format
         *  <icon_name>_default
         *  <icon_name>_pressed
         *
         * @param icons Array of icon names
         */
        public void setIcons(String[] icons) {
            this.icons = icons;
        }

        private String getIconName(int position) {
            return icons[position];
        }

        private StateListDrawable getItemIcon(int pos) {
            // Positions past the end of the icons array get no icon, and setIcons must run before
            // rows are drawn.
            if (pos >= icons.length) {
                // This should never happen under normal circumstances
                return null;
            }
            String iconName = getIconName(pos);

            String packageName = getActivity().getPackageName();
            Resources res = getResources();

            // For icon name n this looks up n_default and n_pressed. getIdentifier gives 0 for a
            // missing name, getDrawable then throws NotFoundException, and the catch leaves that
            // drawable null.
            int idDefault = res.getIdentifier(iconName + "_default", "drawable", packageName);
            Drawable dImgDefault = null;
            try {
                dImgDefault = res.getDrawable(idDefault);
            } catch (Resources.NotFoundException ignored) {
            }

            int idPressed = res.getIdentifier(iconName + "_pressed", "drawable", packageName);
            Drawable dImgPressed = null;
            try {
                dImgPressed = res.getDrawable(idPressed);
            } catch (Resources.NotFoundException ignored) {
            }

            // A StateListDrawable uses the first state set that matches. The pressed image is
            // therefore added for checked, pressed and selected before the empty set, which
            // matches every state. If neither image exists, the result is an empty drawable, not
            // null.
            StateListDrawable iconListDrawable = new StateListDrawable();
            if (dImgPressed != null) {
                iconListDrawable.addState(new int[]{android.R.attr.state_checked}, dImgPressed);
                iconListDrawable.addState(new int[]{android.R.attr.state_pressed}, dImgPressed);
                iconListDrawable.addState(new int[]{android.R.attr.state_selected}, dImgPressed);
            }
            if (dImgDefault != null) {
                iconListDrawable.addState(new int[]{}, dImgDefault);
            }

            return iconListDrawable;
        }
    }

	protected abstract String[] getMenuLabels();

	protected abstract String[] getIcons();

	protected abstract String[] getUrls();

	/**
	 * Called when a menu item is selected by the user.
	 *
	 * @param url the menu item's URL. This may be a regular URL, a special URL protocol (e.g.
	 *            mailto), or a special keyword (e.g. about, settings).
	 */
	public abstract void onMenuItemClicked(String url);
}
