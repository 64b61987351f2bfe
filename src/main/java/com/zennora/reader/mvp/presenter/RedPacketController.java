package com.zennora.reader.mvp.presenter;

import com.zennora.reader.network.service.AccountService;

/**
 * Red packets: the status of one that came with a purchase, opening one (RedPacketGainRespBean, tagged with the dialog's tag) and the pages of
 * received (RedpacketReceiveRespBean) and sent (RedpacketSendRespBean) packets.
 */
public class RedPacketController extends BasePresenter {
    private static RedPacketController instance;

    private RedPacketController() {
    }

    public static RedPacketController getInstance() {
        if (instance == null) {
            synchronized (RedPacketController.class) {
                if (instance == null) {
                    instance = new RedPacketController();
                }
            }
        }
        return instance;
    }

    /**
     * What a red packet that came with a purchase holds and whether it is still to open
     * (RedPacketStatusRespBean, tagged).
     */
    public void queryRedPacketStatus(final String tag, final String redPacketId) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                post(AccountService.getInstance().getRedPacketStatus(redPacketId), tag);
            }
        });
    }

    public void gainRedPacket(final String tag, final String redPacketId, final int source) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                post(AccountService.getInstance().gainRedPacket(redPacketId, source), tag);
            }
        });
    }

    public void loadReceiveList(final int offset, final int limit) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                post(AccountService.getInstance().getRedPacketReceiveList(offset, limit), null);
            }
        });
    }

    public void loadSendList(final int offset, final int limit) {
        runOnBackground(new Runnable() {
            @Override
            public void run() {
                post(AccountService.getInstance().getRedPacketSendList(offset, limit), null);
            }
        });
    }
}
