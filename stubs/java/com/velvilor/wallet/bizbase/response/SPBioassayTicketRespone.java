/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: the answer to a bioassay-ticket request, the ticket a face check is started with.
 */
package com.velvilor.wallet.bizbase.response;

public class SPBioassayTicketRespone {
    public ResultObject resultObject;

    public static class ResultObject {
        private final String bioassayTicket;

        public ResultObject(String bioassayTicket) {
            this.bioassayTicket = bioassayTicket;
        }

        public String getBioassayTicket() {
            return bioassayTicket;
        }
    }
}
