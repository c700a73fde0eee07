package com.jalbebex.bta;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

/** The local table the sleep insights keep their sync state in; the store registers it. */
@Table(name = "SyncInfo")
public class SyncInfo extends Model {
}
