/*
 * Stand-in for the wallet and payment SDK (com.velvilor.wallet, com.velvilor.core.net, sp.core.common), which is
 * not served here: asks for a bioassay ticket; with no wallet server here, a fresh random ticket is issued.
 */
package com.velvilor.wallet.framework.request;

import com.velvilor.core.net.NetCall;
import com.velvilor.wallet.bizbase.response.SPBioassayTicketRespone;

import java.util.UUID;

public class BioassayTicketRequest {

    public NetCall<SPBioassayTicketRespone> buildNetCall() {
        return new NetCall<SPBioassayTicketRespone>() {
            @Override
            protected SPBioassayTicketRespone execute() {
                SPBioassayTicketRespone response = new SPBioassayTicketRespone();
                response.resultObject = new SPBioassayTicketRespone.ResultObject(UUID.randomUUID().toString());
                return response;
            }
        };
    }
}
