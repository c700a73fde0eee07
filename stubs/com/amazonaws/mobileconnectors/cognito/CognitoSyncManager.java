// Stand-in for the AWS SDK's Cognito Sync manager (Cognito is a sign-in service and is not
// rebuilt): the app only declares a field of this type.
package com.amazonaws.mobileconnectors.cognito;

public class CognitoSyncManager {
}
