package base.hubble.meapi;

import base.hubble.meapi.user.ChangePasswordRequest;
import base.hubble.meapi.user.ForgotPasswordRequest;
import base.hubble.meapi.user.LoginRequest;
import base.hubble.meapi.user.LoginRequest2;
import base.hubble.meapi.user.LoginResponse;
import base.hubble.meapi.user.LoginResponse2;
import base.hubble.meapi.user.LogoutRequest;
import base.hubble.meapi.user.RegisterRequest;
import base.hubble.meapi.user.ResetPasswordRequest;
import base.hubble.meapi.user.ResetUploadTokenRequest;
import base.hubble.meapi.user.ResetUploadTokenResponse;
import base.hubble.meapi.user.UpdateUserInfoRequest;
import base.hubble.meapi.user.UploadTokenRequest;
import base.hubble.meapi.user.UploadTokenResponse;
import base.hubble.meapi.user.UserInfoRequest;
import base.hubble.meapi.user.UserInformation;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * Define all user requests of public API,
 */

public class User {

    /**
     * Method used to get response from login server,
     * 
     * @param username - user name.
     * @param password - user password.
     * @return response data from login server.
     * @throws MalformedURLException
     * @throws SocketTimeoutException
     * @throws IOException
     */
    public static LoginResponse login(final String username,
            final String password) throws MalformedURLException,
            SocketTimeoutException, IOException {

        // Each method here is static and builds a new request per call. The request is only sent
        // when getResponse() runs, and its I/O exceptions reach the caller unchanged.
        LoginRequest request = new LoginRequest(username, password);
        return request.getResponse();
    }

    /**
     * Method used to get response from login server,
     * 
     * @param username - user name.
     * @param password - user password.
     * @return response data from login server.
     * @throws MalformedURLException
     * @throws SocketTimeoutException
     * @throws IOException 
     */
    public static LoginResponse2 login2(final String username,
            final String password) throws SocketTimeoutException,
            MalformedURLException, IOException {

        // Same inputs as login(), but uses the LoginRequest2 request and response types.
        LoginRequest2 request = new LoginRequest2(username, password);
        return request.getResponse();
    }

    /**
     * Method used to register new user to cloud server,
     * 
     * @param email - user's email.
     * @param password - user's password.
     * @param apiKey - api Key.
     * @return user information if success.
     * @throws MalformedURLException
     * @throws SocketTimeoutException
     * @throws IOException
     */
    public static UserInformation register(final String email,
            final String password, final String apiKey)
            throws MalformedURLException, SocketTimeoutException, IOException {

        // The constructor takes apiKey before password, the reverse of this method's parameters.
        // Keep that order when editing.
        RegisterRequest request = new RegisterRequest(email, apiKey, password);
        return request.getResponse();
    }

    /**
     * Method used get response user information data,
     * 
     * @param key
     *            - api key.
     * @return user information if success.
     * @throws IOException
     * @throws SocketTimeoutException
     * @throws MalformedURLException
     */
    public static UserInformation getUserInfo(final String key)
            throws MalformedURLException, SocketTimeoutException, IOException {

        // A null or empty key returns null without any network call. Callers must handle a null
        // result as well as the declared exceptions.
        if (null != key && key.length() > 0) {
            UserInfoRequest uInfoRequest = new UserInfoRequest(key);
            return uInfoRequest.getResponse();
        } else {
            return null;
        }
    }

    /**
     * Method used to logout current session from family cloud,
     * 
     * @param key
     *            - session key to logout.
     * @return response data to check logout action.
     * @throws IOException
     * @throws SocketTimeoutException
     * @throws MalformedURLException
     */
    public static SimpleJsonResponse logout(final String key)
            throws MalformedURLException, SocketTimeoutException, IOException {
        // There is no key check here. The key is passed to LogoutRequest as given, including null
        // or empty.
        LogoutRequest request = new LogoutRequest(key);
        return request.getResponse();
    }

    /**
     * Method used to update/change user information,
     * 
     * @param json
     *            - user data in JSON type.
     * @return response data of updated user information.
     * @throws IOException
     * @throws SocketTimeoutException
     * @throws MalformedURLException
     */
    public static UserInformation updateUserInfo(final String key, String json)
            throws MalformedURLException, SocketTimeoutException, IOException {

        // Same null/empty key guard as getUserInfo. The json string is forwarded unchanged and is
        // not checked.
        if (null != key && key.length() > 0) {
            UpdateUserInfoRequest updateUserInfoRequest = new UpdateUserInfoRequest(
                    key, json);
            return updateUserInfoRequest.getResponse();
        } else {
            return null;
        }

    }

    /**
     * No check on email. Whatever is given goes into the request.
     */
    public static SimpleJsonResponse resetPasswordRequest(String email)
            throws MalformedURLException, SocketTimeoutException, IOException {

        ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest(
                email);
        return resetPasswordRequest.getResponse();

    }

    /**
     * The new password comes before the old one, in both this method and the constructor. There is
     * no key guard here.
     */
    public static UserInformation changePassword(final String key,
            final String password, final String oldPassword)
            throws MalformedURLException, SocketTimeoutException, IOException {

        ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest(
                key, password, oldPassword);
        return changePasswordRequest.getResponse();

    }

    /**
     * Separate from resetPasswordRequest: it uses its own request class and takes the same email
     * input.
     */
    public static SimpleJsonResponse forgotPassword(final String email)
            throws SocketTimeoutException, MalformedURLException, IOException {

        ForgotPasswordRequest forgotPasswordRequest = new ForgotPasswordRequest(
                email);
        return forgotPasswordRequest.getResponse();
    }

    /**
     * A null or empty key returns null without a request.
     */
    public static UploadTokenResponse getUserUploadToken(final String key)
            throws MalformedURLException, SocketTimeoutException, IOException {
        if (null != key && key.length() > 0) {
            UploadTokenRequest uploadTokenRequest = new UploadTokenRequest(key);
            return uploadTokenRequest.getResponse();
        } else {
            return null;
        }
    }

    public static ResetUploadTokenResponse resetUserUploadToken(final String key)
            throws MalformedURLException, SocketTimeoutException, IOException {

        // A null or empty key returns null without a request, as in getUserUploadToken.
        if (null != key && key.length() > 0) {
            ResetUploadTokenRequest resetTokenRequest = new ResetUploadTokenRequest(
                    key);
            return resetTokenRequest.getResponse();
        } else {
            return null;
        }

    }

}
