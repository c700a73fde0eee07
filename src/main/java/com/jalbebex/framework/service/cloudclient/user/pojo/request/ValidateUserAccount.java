package com.jalbebex.framework.service.cloudclient.user.pojo.request;

/**
 * Credential check of an account.
 */
public class ValidateUserAccount {
}
