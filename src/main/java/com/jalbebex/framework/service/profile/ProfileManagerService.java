/*
 * Exposes the profile operations (register, fetch, update, delete, and profile image upload,
 * delete and download) through one shared instance. Each call checks its required arguments, then
 * forwards everything unchanged to the ProfileManager singleton, obtained with the context stored
 * here. Results come back only through the Volley listener and error listener the caller supplies.
 * The only state is the context captured when the first instance is built.
 */
package com.jalbebex.framework.service.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.jalbebex.framework.networkinterface.profile.ProfileManager;
import com.jalbebex.framework.service.cloudclient.profile.pojo.request.ProfileID;
import com.jalbebex.framework.service.cloudclient.profile.pojo.request.ProfileImage;
import com.jalbebex.framework.service.cloudclient.profile.pojo.request.RegisterProfile;
import com.jalbebex.framework.service.cloudclient.profile.pojo.request.UpdateProfile;
import com.jalbebex.framework.service.cloudclient.profile.pojo.response.ProfileDeleteStatus;
import com.jalbebex.framework.service.cloudclient.profile.pojo.response.ProfileDetails;
import com.jalbebex.framework.service.cloudclient.profile.pojo.response.ProfileImageStatus;
import com.jalbebex.framework.service.cloudclient.profile.pojo.response.ProfileUpdateStatus;
import com.jalbebex.framework.service.cloudclient.profile.pojo.response.RegisterProfileDetails;

/**
 * Provides interfaces to access device profile. It is to
 * facilitate the modification and retrieving device profile information from the network device server.
 *
 */
public class ProfileManagerService {

    /**
     * The single shared instance; it is created lazily by getInstance and is never replaced
     * afterwards.
     */
    private static ProfileManagerService mInstance;
    private Context mContext;

    private ProfileManagerService(Context context){
        mContext = context;
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances. Only the context
     * from the very first call is kept; later calls return that same instance and ignore the
     * context they pass.
     */
    public synchronized static ProfileManagerService getInstance(Context context) {
        if(mInstance == null) {
            mInstance =  new ProfileManagerService(context);
        }
        return mInstance;
    }

    /*
        Profile Management
     */

    public void registerProfile(String apiKey, RegisterProfile requestRegisterProfile,
                                Response.Listener<RegisterProfileDetails> listener,
                                Response.ErrorListener errorListener) {
        // Both the key and the request body must be non-null, or the call fails with
        // IllegalArgumentException before anything reaches ProfileManager; the listeners are
        // forwarded without being checked.
        if(apiKey == null || requestRegisterProfile == null) {
            throw new IllegalArgumentException("Invalid register parameter");
        }
        ProfileManager.getInstance(mContext).registerProfile(apiKey, requestRegisterProfile, listener, errorListener);
    }


    /**
     * The profile is identified only by the apiKey, so a null key is rejected before the request
     * is handed to getProfileDataRequest.
     */
    public void getProfileData(String apiKey, Response.Listener<ProfileDetails> listener,
                                     Response.ErrorListener errorListener){

        if(apiKey == null) {
            throw new IllegalArgumentException("Invalid apiKey parameter");
        }
        ProfileManager.getInstance(mContext).getProfileDataRequest(apiKey,listener, errorListener);
    }

    /**
     * The ProfileID object must be non-null. Its contents are not checked here and go to
     * ProfileManager as they are.
     */
    public void deleteProfile(ProfileID profileID, Response.Listener<ProfileDeleteStatus> listener,
                                        Response.ErrorListener errorListener) {
        if(profileID == null) {
            throw new IllegalArgumentException("Invalid profileID parameter");
        }
        ProfileManager.getInstance(mContext).deleteProfile(profileID, listener, errorListener);
    }

    /**
     * The whole update payload travels in one UpdateProfile object; a null object is rejected, and
     * its fields are left for ProfileManager and the server to judge.
     */
    public void updateProfile(UpdateProfile requestUpdateProfile, Response.Listener<ProfileUpdateStatus> listener,
                                  Response.ErrorListener errorListener) {
        if(requestUpdateProfile == null) {
            throw new IllegalArgumentException("Invalid updateProfile parameter");
        }
        ProfileManager.getInstance(mContext).updateProfileRequest(requestUpdateProfile, listener, errorListener);
    }

    /*
        Image management
     */

    public void uploadProfileImage(String fileURI, ProfileImage requestBody,
                                   Response.Listener<ProfileImageStatus> listener, Response.ErrorListener errorListener){
        // Only the request body is checked. fileURI is forwarded as given, null included.
        if(requestBody == null) {
            throw new IllegalArgumentException("Invalid profileImage parameter");
        }
        ProfileManager.getInstance(mContext).uploadProfileImage(fileURI,requestBody,listener, errorListener);
    }

    /**
     * Runs the same check as uploadProfileImage but delegates to
     * ProfileManager.uploadTrackerProfileImage rather than uploadProfileImage, so the two methods
     * reach different upload calls with identical arguments.
     */
    public void uploadNorleRaProfileImage(String fileURI, ProfileImage requestBody,
                                              Response.Listener<ProfileImageStatus> listener, Response.ErrorListener errorListener){
        if(requestBody == null) {
            throw new IllegalArgumentException("Invalid profileImage parameter");
        }
        ProfileManager.getInstance(mContext).uploadTrackerProfileImage(fileURI,requestBody,listener, errorListener);
    }



    /**
     * The ProfileID here names the profile whose image is deleted; a null one is rejected, and
     * success is reported through a ProfileDeleteStatus.
     */
    public void deleteProfileImage(ProfileID requestBody, Response.Listener<ProfileDeleteStatus> listener,
                              Response.ErrorListener errorListener) {
        if(requestBody == null) {
            throw new IllegalArgumentException("Invalid profileID parameter");
        }
        ProfileManager.getInstance(mContext).deleteProfileImage(requestBody, listener, errorListener);

    }

    /**
     * No argument is checked. The URL, size limits, scale type and decode config all pass straight
     * to ProfileManager, and the decoded Bitmap is delivered to the listener.
     */
    public void downloadProfileImage(String url,int maxWidth,int maxHeight, ImageView.ScaleType scaleType,
                                     Bitmap.Config decodeConfig,
                                     Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        ProfileManager.getInstance(mContext).downloadProfileImage(url, maxWidth, maxHeight, scaleType, decodeConfig, listener, errorListener);
    }
}
