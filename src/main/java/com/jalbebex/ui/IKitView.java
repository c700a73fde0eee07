package com.jalbebex.ui;

import android.view.View;
import android.view.ViewGroup;

/** Makes the row view of a list that KitJava.create adapts. */
public interface IKitView {
    View viewFunc(int position, View convertView, ViewGroup parent);
}
