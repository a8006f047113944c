/*
 * Shows product categories read from a string array resource and opens the chosen category's URL
 * in a web view fragment. onCreate parses the array once into productCategories, and onCreateView
 * binds that list to the list view each time the view is inflated. The array holds pairs: each
 * even index is a category name and the next odd index is its URL. A tap hands the URL to showUrl,
 * which pushes a WebViewFragment onto the back stack when the network is available and otherwise
 * shows an OK dialog.
 */
package com.fenvetix.calendarapp.app.websearch;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvetix.app.OkDialog;
import com.fenvetix.app.model.ProductCategory;
import com.fenvetix.calendarapp.R;
import com.fenvetix.calendarapp.app.BaseFragment;
import com.fenvetix.calendarapp.app.NetworkUtil;
import com.fenvetix.calendarapp.app.WebViewFragment;

import java.util.ArrayList;
import java.util.List;

public class WebSearchFilterFragment extends BaseFragment {

    TextView headerView;
    List<ProductCategory> productCategories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsed here, not in onCreateView, so the resource is read once per fragment instance
        // rather than on every view inflation.
        productCategories = getProductCategories();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.web_search_filter, container, false);
        headerView = (TextView) view.findViewById(R.id.section_header);
        headerView.setText(getString(R.string.product_categories_header));

        final ListView categoryListView = (ListView) view.findViewById(android.R.id.list);
        categoryListView.setAdapter(getProductCategoriesAdapter(productCategories));
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // getItemAtPosition returns the ProductCategory held by the adapter, so the tapped
                // row's URL goes straight to showUrl.
                showUrl(((ProductCategory) adapterView.getItemAtPosition(pos)).getUrl());
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    private List<ProductCategory> getProductCategories() {
        final String[] productCategoriesArr = getResources().getStringArray(R.array.product_categories);
        ProductCategory productCategory;
        // Capacity is half the array length, one slot per name/URL pair; integer division gives 2
        // for a length of 5.
        final List<ProductCategory> productCategories = new ArrayList<>(productCategoriesArr.length/2);
        productCategory = new ProductCategory();
        for (int i = 0; i < productCategoriesArr.length; i++) {
            if (i % 2 == 0) {
                //Category name
                productCategory.setName(productCategoriesArr[i]);
            } else {
                //Category url
                productCategory.setUrl(productCategoriesArr[i]);
                // A category is added only once its URL is set, so every listed entry came from a
                // complete pair.
                productCategories.add(productCategory);

                //Reset for next item
                productCategory = new ProductCategory();
            }
        }
        return productCategories;
    }

    private ListAdapter getProductCategoriesAdapter(List<ProductCategory> productCategories) {
        // ArrayAdapter shows each item's toString() in the product_simple_list_item_text view of
        // every row.
        return new ArrayAdapter<ProductCategory>(getActivity(), R.layout.product_simple_list_item,
                R.id.product_simple_list_item_text, productCategories);
    }

    public void showUrl(String url) {
        Activity activity = getActivity();
        // A null activity means the fragment is detached, and the tap does nothing.
        if (activity != null) {
            if (NetworkUtil.isNetworkAvailable(activity)) {
                WebViewFragment wvf = new WebViewFragment();
                wvf.setUrl(url);
                final FragmentTransaction tx = getFragmentManager().beginTransaction();
                // add, not replace, keeps the category list underneath. The named back-stack entry
                // lets a back press remove only the web view.
                tx.add(R.id.product_container, wvf);
                tx.addToBackStack(WebSearchFragment.BACKSTACK_STATE_CATEGORY_WEBVIEW);
                tx.commit();
            } else {
                // The dialog's click listener takes no action.
                OkDialog.newDialog(activity, getString(R.string.no_network_connectivity_dialog_message), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // nothing
                    }
                }).show();
            }
        }
    }
}
