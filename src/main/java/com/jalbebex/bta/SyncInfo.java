package com.jalbebex.bta;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

/**
 * The table of the sleep activity syncs, which the app's database registers. Nothing reads or
 * writes a column of it yet.
 */
@Table(name = "SyncInfo")
public class SyncInfo extends Model {
}
