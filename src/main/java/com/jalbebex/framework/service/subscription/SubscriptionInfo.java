package com.jalbebex.framework.service.subscription;

/**
 * The kinds that SubscriptionService switches on: payment gateways, service plans and the ways a
 * subscription is updated.
 */
public class SubscriptionInfo {

    public enum PaymentGateway {
        NONE(0),
        NORVEREX_PAYMENT(1);

        private final int mPaymentMethodType;

        PaymentGateway(int paymentMethodType) {
            mPaymentMethodType = paymentMethodType;
        }

        public int getPaymentMethodType() {
            return mPaymentMethodType;
        }
    }

    public enum ServicePlan {
        ALL,
        MONITORING_SERVICE_PLAN
    }

    public enum UpdateSubscriptionType {
        UPGRADE_PLAN,
        CANCEL_PLAN,
        RE_NEW_PLAN
    }
}
