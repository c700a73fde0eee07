/*
 * Wraps one Android View with shortcuts for its visibility and its click listener, and builds a
 * BaseAdapter over a list whose rows come from an IKitView callback. The no-argument constructor
 * leaves the view null, so the view methods need the one-argument constructor.
 */
package com.jalbebex.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class KitJava implements View.OnClickListener {
    View view;

    public KitJava(){

    }

    public KitJava(View view) {
        this.view = view;
    }

    /**
     * Registers this object as the view's click listener and returns this so calls can be chained.
     */
    public KitJava click(){
      view.setOnClickListener(this);

      return this;
    }

    public void gone(){
        view.setVisibility(View.GONE);
    }

    public void visible(){
        view.setVisibility(View.VISIBLE);
    }

    public void invisible(){
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * The parameter named view hides the field, so getView delegates to the IKitView callback and
     * not to the wrapped View. The count and the items are read from the list on each call.
     */
    public BaseAdapter create(List<Object> backingList, IKitView view) {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return backingList.size();
            }

            @Override
            public Object getItem(int position) {
                return backingList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return view.viewFunc(position, convertView, parent);
            }
        };
    }

    @Override
    public void onClick(View view) {

    }
}
