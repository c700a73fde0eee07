/*
 * Chooses the next P2P connection mode for a client from its current mode and its
 * P2pFlowAttributes. It records the choice by incrementing the matching try counter on those
 * attributes. Each call therefore changes the attributes it reads, so repeated calls can move a
 * client from local or remote attempts toward relay. shouldWaitingP2pConnection is the only place
 * the relay count is compared with P2P_RELAY_RETRY_MAX.
 */
package com.jalbebex.framework.service.p2p;

import android.util.Log;

import com.calrizo.jstun_android.P2pClient;

public class P2pFlowController {
    private static final String TAG = "P2pFlowController";
    /**
     * Inclusive limit: with relay supported, relay counts 0 through 3 keep
     * shouldWaitingP2pConnection true, and 4 makes it false.
     */
    public static final int P2P_RELAY_RETRY_MAX = 3;

    // P2P modes: 0 = local, 1 = remote, 2 = relay
    public static int getNextP2pMode(P2pClient p2pClient) {
        // A null client yields -1, which is not one of the three modes.
        if (p2pClient != null) {
            P2pFlowAttributes p2pFlowAttributes = p2pClient.getFlowAttributes();

            Log.d("mbp", "Get next P2P mode: flow attributes? " + p2pFlowAttributes);

            // When no relay rule applies, every branch below ends in the same fallback: remote (1)
            // if the camera is not in local, otherwise local (0), with that mode's counter
            // incremented.
            int currentP2pMode = p2pClient.getP2pMode();
            int nextP2pMode;

            switch (currentP2pMode) {
                case 0:
                {
                    if (p2pFlowAttributes.supportP2pRelay()) {
                        // From local, relay is chosen once any local try has been recorded.
                        // Example: relay supported, camera in local, all counters 0: the first
                        // call returns 0 and sets local tries to 1; a second call from mode 0
                        // returns 2 and sets relay tries to 1.
                        if (p2pFlowAttributes.getP2pLocalTries() != 0) {
                            nextP2pMode = 2;
                            p2pFlowAttributes.setP2pRelayRetries(p2pFlowAttributes.getP2pRelayRetries() + 1);
                        } else {
                            if (!p2pFlowAttributes.isCameraInLocal()) {
                                nextP2pMode = 1;
                                p2pFlowAttributes.setP2pRemoteTries(p2pFlowAttributes.getP2pRemoteTries() + 1);
                            } else {
                                nextP2pMode = 0;
                                p2pFlowAttributes.setP2pLocalTries(p2pFlowAttributes.getP2pLocalTries() + 1);
                            }
                        }
                    } else {
                        if (!p2pFlowAttributes.isCameraInLocal()) {
                            nextP2pMode = 1;
                            p2pFlowAttributes.setP2pRemoteTries(p2pFlowAttributes.getP2pRemoteTries() + 1);
                        } else {
                            nextP2pMode = 0;
                            p2pFlowAttributes.setP2pLocalTries(p2pFlowAttributes.getP2pLocalTries() + 1);
                        }
                    }
                }
                break;
                case 1:
                    if (p2pFlowAttributes.supportP2pRelay()) {
                        // From remote, relay also requires the flow to be streaming; a non-zero
                        // remote count alone falls through to the fallback.
                        if (p2pFlowAttributes.getP2pRemoteTries() != 0 && p2pFlowAttributes.isStreaming()) {
                            nextP2pMode = 2;
                            p2pFlowAttributes.setP2pRelayRetries(p2pFlowAttributes.getP2pRelayRetries() + 1);
                        } else {
                            if (!p2pFlowAttributes.isCameraInLocal()) {
                                nextP2pMode = 1;
                                p2pFlowAttributes.setP2pRemoteTries(p2pFlowAttributes.getP2pRemoteTries() + 1);
                            } else {
                                nextP2pMode = 0;
                                p2pFlowAttributes.setP2pLocalTries(p2pFlowAttributes.getP2pLocalTries() + 1);
                            }
                        }
                    } else {
                        if (!p2pFlowAttributes.isCameraInLocal()) {
                            nextP2pMode = 1;
                            p2pFlowAttributes.setP2pRemoteTries(p2pFlowAttributes.getP2pRemoteTries() + 1);
                        } else {
                            nextP2pMode = 0;
                            p2pFlowAttributes.setP2pLocalTries(p2pFlowAttributes.getP2pLocalTries() + 1);
                        }
                    }
                    break;
                case 2:
                    // Staying in relay does not check supportP2pRelay; it needs only a prior relay
                    // try and streaming, otherwise the flow drops to remote or local.
                    if (p2pFlowAttributes.getP2pRelayRetries() != 0 && p2pFlowAttributes.isStreaming()) {
                        nextP2pMode = 2;
                        p2pFlowAttributes.setP2pRelayRetries(p2pFlowAttributes.getP2pRelayRetries() + 1);
                    } else {
                        if (!p2pFlowAttributes.isCameraInLocal()) {
                            nextP2pMode = 1;
                            p2pFlowAttributes.setP2pRemoteTries(p2pFlowAttributes.getP2pRemoteTries() + 1);
                        } else {
                            nextP2pMode = 0;
                            p2pFlowAttributes.setP2pLocalTries(p2pFlowAttributes.getP2pLocalTries() + 1);
                        }
                    }
                    break;
                default:
                    // An unknown current mode goes straight to the fallback.
                    if (!p2pFlowAttributes.isCameraInLocal()) {
                        nextP2pMode = 1;
                        p2pFlowAttributes.setP2pRemoteTries(p2pFlowAttributes.getP2pRemoteTries() + 1);
                    } else {
                        nextP2pMode = 0;
                        p2pFlowAttributes.setP2pLocalTries(p2pFlowAttributes.getP2pLocalTries() + 1);
                    }
                    break;
            }

            Log.d("mbp", "Get next P2P mode: " + nextP2pMode);

            return nextP2pMode;
        }

        return -1;
    }

    public static boolean shouldWaitingP2pConnection(P2pFlowAttributes p2pFlowAttributes) {
        // Example: relay supported and relay tries at 3 gives true; after another relay choice
        // raises the count to 4, this returns false.
        return p2pFlowAttributes.supportP2pRelay() && (p2pFlowAttributes.getP2pRelayRetries() <= P2P_RELAY_RETRY_MAX);
    }
}
