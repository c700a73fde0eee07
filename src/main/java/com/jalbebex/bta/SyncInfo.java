package com.jalbebex.bta;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

<<<<<<< ours
/** The local table the sleep insights keep their sync state in; the store registers it. */
=======
/**
 * The table of the sleep activity syncs, which the app's database registers. Nothing reads or
 * writes a column of it yet.
 */
>>>>>>> theirs
@Table(name = "SyncInfo")
public class SyncInfo extends Model {
}
