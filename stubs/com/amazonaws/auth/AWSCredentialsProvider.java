// Stand-in for the AWS SDK's credentials provider type (the SDK is not served): what an AppSync
// client signs its IAM calls with. The AppSync replacement server asks for no signature.
package com.amazonaws.auth;

public interface AWSCredentialsProvider {
}
