/*
 * Shows one gallery item full screen and lets the user play, share or delete it. The item comes
 * from an activity-scoped ScopedStorageViewModel. onCreateView reads the selected Media and wires
 * the views; names containing ".flv" or ".mp4" are treated as video, showing a thumbnail and a
 * play button. Play and share first copy the item into a private file, mInternalFile, which is
 * replaced on each use and removed when the view is destroyed. Deletion goes through the view
 * model: each delete call re-registers a LiveData observer and then asks for the delete, and any
 * returned IntentSender is launched for user consent. The consent result arrives in
 * onActivityResult, which issues the delete again.
 */
package com.jalbebex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;

import com.syvalia.R;
import com.jalbebex.HubbleApplication;
import com.jalbebex.devcomm.Device;
import com.jalbebex.file.FileService;
import com.jalbebex.registration.PublicDefine;
import com.jalbebex.util.EventUtil;
import com.jalbebex.viemodel.ScopedStorageViewModel;
import com.util.DeviceWakeup;
import com.util.DownloadAndShareEvent;

import cz.havlena.ffmpeg.ui.FFMpegPlaybackActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class GalleryDetailFragment extends BaseFFMpegFragment {

    private static final String TAG = "EventHistoryFullScreenFragment";

    private final static String EVENT_TYPE = "event_type";

    private Context mContext;

    /**
     * Wake-up reason codes held in mWakeUpReason; -1 means no pending reason. In the shown code
     * only WAKEUP_EVENT_SHARE is ever assigned, by shareVideo while a clip is not yet on disk.
     */
    private final int WAKEUP_EVENT_DOWNLOAD = 0;

    private final int WAKEUP_EVENT_PLAY = 1;

    private final int WAKEUP_EVENT_SHARE = 2;

    private int mWakeUpReason = -1;

    private RelativeLayout mFullScreenParentLayout;
    private int position;

    private ScopedStorageViewModel mScopedStorageViewModel;
    private Media mediaItem;

    /**
     * Private copy of the selected item made by PublicDefine.getFileFromUri for playback or
     * sharing. At most one copy is kept: each new copy deletes the old one first, and
     * onDestroyView deletes the last.
     */
    private File mInternalFile;

    /**
     * Request codes passed to startIntentSenderForResult; onActivityResult uses them to tell a
     * photo consent result from a video one.
     */
    static private int PHOTO_DELETE_CODE = 101;
    static private int VIDEO_DELETE_CODE = 10110;
    private Uri mGalleryImage;

    private boolean mIsCameraLocal;

    private TextView mEventTime;

    private TextView mEventText;

    private ImageView mEventDownload;

    private ImageView mEventDeleteButton;

    private ImageView mEventPlayImage;

    private ImageView mFullscreenImage;

    private ImageView mEventShare;

    private Device mSelectedDevice = null;

    /**
     * Exists only between onResume and onPause; outside that window showProgressDialog and
     * dismissProgressDialog do nothing.
     */
    private ProgressDialog mProgressDialog = null;

    private static final String EVENT_IMAGE_TAG = "event_image";

    private static final String EVENT_VIDEO_TAG = "event_video";

    private static final String USER_AGREE_FOR_REMOTE_ACCESS_SD_CARD = "user_agree_for_remote_access_sd_card";

    /**
     * Read only in onRequestPermissionsResult; while it is null, a granted storage permission
     * triggers no download or share.
     */
    private DownloadAndShareEvent mDownloadAndShareEvent;

    private EventUtil mEventUtil;
    private EventHistoryFullScreenFragment.LocalDeviceCheckAsyncTask mLocalDeviceCheckTask;

    private String mPlaybackPath;

    private Intent mMotionIntent;

    private DrawerLayout mRootLayout;

    private final static String GALLERY_IMAGE_TAG = "gallery_image";
    /**
     * isVideoFile is set by initialize from the file name and decides which delete path runs. The
     * two observer flags gate the delete observers so that a LiveData value replayed on
     * registration is ignored.
     */
    private int mActionType = -1;
    private int mStorageMode;
    private DeviceWakeup mDeviceWakeup = null;
    private ProgressBar mProgressBar;
    private Boolean isVideoFile = false;
    private Boolean photoObserverChanged = false;
    private Boolean videoObserverChanged = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        View view = inflater.inflate(R.layout.event_history_full_screen, container, false);

        // Scoped to the activity, not the fragment, so the selection made on the gallery list is
        // visible here.
        mScopedStorageViewModel = new ViewModelProvider(getActivity()).get(ScopedStorageViewModel.class);
        mediaItem = mScopedStorageViewModel.getSelectedItem();

        if (getArguments() != null) {
            // Only when arguments were passed, the view model reloads the gallery file list from
            // the user folder.
            mScopedStorageViewModel.getGalleryFiles(FileService.getUserFolder());
        }

        initialize(view);

        // Both delete observers start closed; they open only inside deletePhotoWithPermission and
        // deleteVideoWithPermission.
        photoObserverChanged = false;
        videoObserverChanged = false;

        return view;
    }

    private void initialize(View view) {

        if (getActivity() != null)
            mRootLayout = getActivity().findViewById(R.id.drawer_layout);

        mFullScreenParentLayout = view.findViewById(R.id.event_full_screen_parent);
        mFullscreenImage = view.findViewById(R.id.event_image);
        mEventPlayImage = view.findViewById(R.id.event_play_image);
        mEventTime = view.findViewById(R.id.event_time);
        mEventText = view.findViewById(R.id.event_text);
        mEventDownload = view.findViewById(R.id.event_download);
        mEventDeleteButton= view.findViewById(R.id.event_delete);
        mEventShare = view.findViewById(R.id.event_share);

        // EventUtil reports back through this callback. Share requests become a path list for
        // shareFile, and saves are routed to the view model by media kind.
        mEventUtil = new EventUtil(getActivity());
        mEventUtil.setCallBack(new EventUtil.IEventUtilCallBack() {
            @Override
            public void onDismissDialog() {
                dismissProgressDialog();
            }

            @Override
            public void onShareFile(String[] uris) {

                // A null or empty array is ignored, so shareFile is never called with an empty
                // list from here.
                if (uris != null && uris.length > 0) {
                    java.util.ArrayList<String> list = new ArrayList<String>();
                    Collections.addAll(list, uris);
                    shareFile(list);
                }
            }

            @Override
            public void onVideoPlay() {
                // Nothing really done on Gallery
            }

            @Override
            public void saveInMediaStorage(File file, boolean isVideo, boolean isJpeg) {
                if (isVideo) {

                    mScopedStorageViewModel.saveVideo(file, true);
                } else {

                    // Non-video files are written as JPEG when isJpeg is set and as PNG otherwise.
                    Bitmap.CompressFormat compressFormat = isJpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
                    mScopedStorageViewModel.saveImageFile(file, FileService.getUserFolder(), compressFormat, true);
                }
            }

        });

        mProgressBar = view.findViewById(R.id.eventLog_progressBar);

        mEventTime.setVisibility(View.GONE);
        mEventText.setVisibility(View.GONE);
        mEventDeleteButton.setVisibility(View.VISIBLE);
        mEventDownload.setVisibility(View.GONE);


        // The test is a substring match on the name, so "clip.mp4" and "a.flv.tmp" both count as
        // video. Anything else, such as "photo.jpg", takes the image branch.
        if (mScopedStorageViewModel.getSelectedItem().getName().contains(".flv") || mScopedStorageViewModel.getSelectedItem().getName().contains(".mp4")) {

            isVideoFile = true;
            mEventPlayImage.setVisibility(View.VISIBLE);
            // Videos show their thumbnail URI, and images show their content URI; when the item or
            // URI is missing, the placeholder drawable is shown.
            if (mediaItem != null && mediaItem.getThumbUri() != null)
                mFullscreenImage.setImageURI(mediaItem.getThumbUri());
            else
                mFullscreenImage.setImageResource(R.drawable.no_snap);

            mEventPlayImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaItem != null) {

                        Intent intent = new Intent(mContext, FFMpegPlaybackActivity.class);
                        intent.setAction("intent.action.play.file");
                        // Must run before the extras are added, because it fills mPlaybackPath
                        // with the path of a fresh private copy of the item.
                        updatePlaybackPath(mediaItem);
                        intent.putExtra("uri",mScopedStorageViewModel.getSelectedItem().getUri().toString());
                        intent.putExtra("extra.local.file", mPlaybackPath);
                        startActivity(intent);
                    } else {
                        PublicDefine.showSnackBar(getContext(), false, mRootLayout, getResources().getString(R.string.profile_sync_error), null, null);
                    }
                }
            });

        } else {

            isVideoFile = false;
            if (mediaItem != null && mediaItem.getUri() != null)
                mFullscreenImage.setImageURI(mediaItem.getUri());
            else
                mFullscreenImage.setImageResource(R.drawable.no_snap);
        }

        mEventDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() == null) {
                    return;
                }

                // Deletion starts only after the user confirms. Nothing runs if the fragment is no
                // longer attached when the button or the dialog button is pressed.
                new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.deletion_confirmation_dialog)).
                   setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                       public void onClick(DialogInterface dialog, int whichButton) {
                           dialog.dismiss();

                           HubbleApplication.getAnalyticsManager().trackActionEvent("event_delete");

                           if (getActivity() != null) {

                               if (isVideoFile) {

                                   // On API levels above 29, a video item is deleted only through
                                   // the video path. At 29 and below, both the video and the photo
                                   // delete are requested for the same item.
                                   if (Build.VERSION.SDK_INT > 29) {
                                       deleteVideoWithPermission();
                                   } else {
                                       deleteVideoWithPermission();
                                       deletePhotoWithPermission();
                                   }
                               } else {
                                   deletePhotoWithPermission();
                               }
                           }
                       }
                   }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                            }
                                        }
                ).show();
            }
        });

        mEventShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                java.util.ArrayList<String> list = new ArrayList<String>();
                // Re-reads the current selection instead of using the field captured in
                // onCreateView.
                Media mediaItem = mScopedStorageViewModel.getSelectedItem();
                // The previous private copy is removed before a new one is made, so repeated
                // shares leave only one copy on disk.
                deleteInternalFile();
                mInternalFile = PublicDefine.getFileFromUri(mediaItem.getUri(), mediaItem.getName(), getContext());
                list.add(mInternalFile.getAbsolutePath());
                shareFile(list);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        // A cancelled permission request can return empty arrays; the result is then ignored.
        if (permissions.length == 0 || grantResults.length == 0) return;
        switch (requestCode) {
            case 4131:
            case 4133:
            case 4132:
                // Only the first permission and its result are checked against the storage media
                // permission.
                if (permissions[0].equals(PublicDefine.getStorageMediaPermission()[0])) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (mDownloadAndShareEvent != null) {
                            // Code 4131 resumes the pending download and share through EventUtil,
                            // and 4133 shares the pending event video. Code 4132 reaches this
                            // point but starts nothing on a grant.
                            if (requestCode == 4131) {
                                mEventUtil.downloadAndShareEventUtil(mDownloadAndShareEvent.getUrlList(),
                                        mDownloadAndShareEvent.getEventCode(),
                                        mDownloadAndShareEvent.getEventShareType(),
                                        mDownloadAndShareEvent.getActionType(),
                                        mDownloadAndShareEvent.getSelectedDevice());
                            } else if (requestCode == 4133) {
                                shareVideo(mDownloadAndShareEvent.getEventVideo());
                            }
                        }
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        // A denial with no rationale to show means the system will not prompt
                        // again. The user is therefore offered a snackbar that opens the app
                        // settings instead.
                        if (!shouldShowRequestPermissionRationale(PublicDefine.getStorageMediaPermission()[0])) {
                            if (mRootLayout != null) {
                                PublicDefine.showSnackBar(mContext, mRootLayout, getResources().getString(R.string.modify_app_settings),
                                        getResources().getString(R.string.modify), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                PublicDefine.showAppPermissionSettingsMenu(getActivity());
                                            }
                                        });
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void shareVideo(EventVideo video) {

        // Standby devices with storage mode 1 use a clip already downloaded to the device folder.
        // Other cases only show the wait dialog or a failure toast.
        if (mSelectedDevice.getProfile().isStandBySupported() && video.getStorageMode() == 1) {

            File file = null;
            if (video.getEventTime() != null) {
                file = FileService.getDownloadVideoFilePath(
                        mSelectedDevice.getProfile().getName(),
                        video.getEventCode(),
                        false,
                        0,
                        true);
            }

            // With no event time, no file path is built, and the branch is handled as "not yet
            // downloaded".
            boolean fileExists = file != null && file.exists();
            if (!fileExists) {
                // clipping is in progress. Wait till complete !
                showProgressDialog(getString(R.string.please_wait));

                // Records that a share is waiting, so whatever handles the clip's arrival knows to
                // share it.
                mWakeUpReason = WAKEUP_EVENT_SHARE;
            } else {
                // file already available. Share straight away !!!
                Uri uri = FileService.getFileUri(file);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // setFlags replaces any earlier flags with read access, and addFlags then adds
                // write access, so the receiving app gets both on the shared URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setType("video/flv");
                startActivity(intent);
            }
        } else {

            if (mEventUtil != null && mSelectedDevice != null) {
                showProgressDialog(getString(R.string.please_wait));

            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.event_full_screen_fail_camera), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void showProgressDialog(String message) {
        // Dismissing first lets the single dialog instance be reused with a new message without
        // stacking. If the fragment is paused, the field is null and nothing is shown.
        dismissProgressDialog();
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLocalDeviceCheckTask != null) {
            // Detaches the listener so a still-running device check does not call back into a
            // paused fragment.
            mLocalDeviceCheckTask.setListener(null);
        }
        dismissProgressDialog();
        // Cleared so later show and dismiss calls are no-ops until onResume builds a new dialog.
        mProgressDialog = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recreated on every resume, because onPause discards it.
        mProgressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialogTheme);
        mProgressDialog.setCancelable(false);
        HubbleApplication.getAnalyticsManager().trackScreen(getActivity(), "View Recorded Event");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMotionIntent = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the private copy made for play or share once the view is gone.
        if (mInternalFile != null && mInternalFile.exists())
            mInternalFile.delete();
    }

    @Override
    public void showProgressView(final boolean showProgressView) {
        // May be called when the fragment is detached or off the main thread. It returns early
        // when there is no activity, and otherwise posts the dialog change to the UI thread.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showProgressView) {
                    showProgressDialog(getResources().getString(R.string.initializing_talkback));
                } else {
                    dismissProgressDialog();
                }
            }
        });
    }

    public void getUpdatedDeleteMediaList() {
        // A fresh observer replaces the previous one on each delete request. LiveData hands the last stored
        // value to a new observer as soon as it is registered, so deletePhotoWithPermission keeps
        // photoObserverChanged false during this call. That keeps a stale result from triggering a
        // prompt.
        mScopedStorageViewModel.getDeleteImages().removeObservers(getViewLifecycleOwner());
        mScopedStorageViewModel.getDeleteImages().observe(getViewLifecycleOwner(), intentSenders -> {
            // Each non-null IntentSender is a consent prompt for a file the app may not delete
            // directly; its result returns under PHOTO_DELETE_CODE. A null entry for an image
            // means the delete went through, so the user is told and the screen is left.
            if (photoObserverChanged) {
                for (IntentSender intentSender : intentSenders) {

                    if (intentSender != null) {
                        try {
                            startIntentSenderForResult(intentSender, PHOTO_DELETE_CODE, null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    } else if (!isVideoFile) {
                        PublicDefine.showSnackBar(getContext(), false, mRootLayout,
                                getResources().getString(R.string.gallery_photo_deleted), null, null);
                        getActivity().onBackPressed();
                    }
                }
            }

        });
    }

    /**
     * Mirrors getUpdatedDeleteMediaList for videos. It is gated by videoObserverChanged, launches
     * consent prompts under VIDEO_DELETE_CODE, and on a null entry reports the video as deleted
     * and leaves the screen.
     */
    public void getUpdatedDeleteMediaVideoList() {

        mScopedStorageViewModel.getDeleteVideos().removeObservers(getViewLifecycleOwner());
        mScopedStorageViewModel.getDeleteVideos().observe(getViewLifecycleOwner(), intentSenders -> {
            if (videoObserverChanged) {
                for (IntentSender intentSender : intentSenders) {

                    if (intentSender != null) {
                        try {
                            startIntentSenderForResult(intentSender, VIDEO_DELETE_CODE, null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    } else {
                        PublicDefine.showSnackBar(getContext(), false, mRootLayout,
                                getResources().getString(R.string.gallery_video_deleted), null, null);
                        getActivity().onBackPressed();
                    }
                }
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PHOTO_DELETE_CODE) {

            if (resultCode == Activity.RESULT_OK) {

                // Both API branches do the same thing: once the user has granted consent, the
                // photo delete is requested again, and the observer then reports the outcome.
                if (Build.VERSION.SDK_INT > 29) {

                    deletePhotoWithPermission();
                } else {
                    deletePhotoWithPermission();
                }
            } else {

                // For video items the photo path is a secondary step, so a refusal there shows no
                // photo-specific message.
                if (!isVideoFile) {
                    PublicDefine.showSnackBar(getContext(), true, mRootLayout,
                            getResources().getString(R.string.grant_permission_to_delete_gallery_photo), null, null);
                }
            }
        } else if (requestCode == VIDEO_DELETE_CODE) {

            if (resultCode == Activity.RESULT_OK) {

                // Above API 29, the video delete is re-issued and the screen is closed at once
                // with a success message. At 29 and below, both deletes are re-issued and the
                // observers decide what to show.
                if (Build.VERSION.SDK_INT > 29) {

                    deleteVideoWithPermission();
                    PublicDefine.showSnackBar(getContext(), false, mRootLayout,
                            getResources().getString(R.string.gallery_video_deleted), null, null);
                    getActivity().onBackPressed();

                } else {
                    deleteVideoWithPermission();
                    deletePhotoWithPermission();
                }
            } else {
                PublicDefine.showSnackBar(getContext(), true, mRootLayout,
                        getResources().getString(R.string.grant_permission_to_delete_gallery_video), null, null);
            }
        }
    }

    public void deletePhotoWithPermission() {

        // With no selected item, nothing is deleted and no observer is registered.
        if (mediaItem != null) {
            ArrayList<Media> media = new ArrayList<>();
            media.add(mediaItem);

            photoObserverChanged = false;
            getUpdatedDeleteMediaList();
            photoObserverChanged = true;

            // isVideoFile is passed so the view model knows whether this photo delete is for a
            // video item's companion or a plain image.
            mScopedStorageViewModel.deleteGalleryImage(media, isVideoFile);
        }

    }

    /**
     * Follows the same register, open and then request order as deletePhotoWithPermission, using
     * the video LiveData and flag.
     */
    public void deleteVideoWithPermission() {


        ArrayList<Media> media = new ArrayList<>();
        media.add(mediaItem);

        videoObserverChanged = false;
        getUpdatedDeleteMediaVideoList();
        videoObserverChanged = true;

        mScopedStorageViewModel.deleteVideo(media);
    }

    /**
     * A null media leaves both mInternalFile and mPlaybackPath unchanged. Otherwise the old copy
     * is deleted, and the path points at the new copy.
     */
    public void updatePlaybackPath(Media media) {

        if (media != null) {

            deleteInternalFile();
            mInternalFile = PublicDefine.getFileFromUri(media.getUri(), media.getName(), getContext());
            mPlaybackPath = mInternalFile.getAbsolutePath();
        }
    }

    /**
     * Only removes the file from disk; the field keeps its reference until the next copy
     * overwrites it.
     */
    public void deleteInternalFile () {

        if (mInternalFile != null && mInternalFile.exists())
            mInternalFile.delete();
    }

}
