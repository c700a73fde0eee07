package base.hubble.meapi.p2p;

/** The NAT type the server knows for the phone's network operator. */
public class GetNatTypeResponseData {
    private String nat_type;
    private boolean need_send_nat_info;

    public String getNat_type() {
        return nat_type;
    }

    public boolean isNeed_send_nat_info() {
        return need_send_nat_info;
    }
}
