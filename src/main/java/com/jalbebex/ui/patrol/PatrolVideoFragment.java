package com.jalbebex.ui.patrol;

import com.jalbebex.ui.VideoViewFragment;

/** A live view in patrol mode: the stream alone, without the action buttons of the menu. */
public class PatrolVideoFragment extends VideoViewFragment {
}
