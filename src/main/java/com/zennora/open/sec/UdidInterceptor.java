package com.zennora.open.sec;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves the device id from local copies before asking the rest of the chain.
 */
public final class UdidInterceptor implements Interceptor {
    private Context context;

    public UdidInterceptor(final Context context) {
        this.context = context;
    }

    @Override
    public final UdidResult intercept(final Interceptor.Chain chain) {
        SecLog.info("#RDID# call AppInternalCacheInterceptor");
        final UdidStore udidStore = new UdidStore(this.context);
        // Preferences win. When present, their value is also copied into the database.
        String udid = udidStore.getPrefs(udidStore.context).getString("e_udid", null);
        if (!TextUtils.isEmpty(udid)) {
            final List stored = udidStore.getDatabase(udidStore.context).query(UdidStore.UdidRecord.class, null, null, 10);
            boolean present = false;
            for (final Object record : stored) {
                if (udid.equals(((UdidStore.UdidRecord) record).udid)) {
                    present = true;
                }
            }
            if (!present) {
                udidStore.saveUdidToDb(udid);
            }
        }
        else {
            final List list = udidStore.getDatabase(udidStore.context).query(UdidStore.UdidRecord.class, null, null, 10);
            // The database value is used only if exactly one record comes back. None or several
            // records fall through to the chain.
            if (list.size() == 1) {
                udid = ((UdidStore.UdidRecord) list.get(0)).udid;
                udidStore.saveUdidToPrefs(udid);
            }
        }
        // A value that UdidCodec.parse rejects is ignored, and the chain is asked instead.
        if (!TextUtils.isEmpty(udid)) {
            final String internalValue = UdidCodec.parse(udid);
            if (!TextUtils.isEmpty(internalValue)) {
                final String sdcardUdid = ExternalUdidStore.getInstance().read(this.context);
                UdidResult udidResult;
                // If the external copy is missing or unreadable, the internal id is written out
                // and reported with source 1.
                if (TextUtils.isEmpty(sdcardUdid)) {
                    ExternalUdidStore.getInstance().write(this.context, udid);
                    udidResult = new UdidResult(udid, internalValue);
                    udidResult.source = 1;
                }
                else {
                    final String sdcardValue = UdidCodec.parse(sdcardUdid);
                    if (TextUtils.isEmpty(sdcardValue)) {
                        ExternalUdidStore.getInstance().write(this.context, udid);
                        SecLog.error("11");
                        udidResult = new UdidResult(udid, internalValue);
                        udidResult.source = 1;
                    }
                    else {
                        // When both copies parse but differ, the external one wins and overwrites
                        // the internal stores. Source 2 marks that the external copy was returned.
                        if (!sdcardValue.equals(internalValue)) {
                            udidStore.saveUdid(sdcardUdid);
                            SecLog.info("#RDID# udid changed: sdcard = " + sdcardValue + ", internal = " + internalValue);
                            final Map<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("sd", sdcardValue);
                            hashMap.put("app", internalValue);
                            hashMap.put("new", sdcardValue);
                            ChangeReporter.report();
                        }
                        udidResult = new UdidResult(sdcardUdid, sdcardValue);
                        udidResult.source = 2;
                    }
                }
                UdidSync.prepare();
                UdidSync.apply(this.context, udidResult.udid);
                return udidResult;
            }
            SecLog.error("10");
        }
        // Only a valid result from the chain is stored locally.
        final UdidResult udidResult = chain.proceed();
        if (udidResult != null && udidResult.isValid()) {
            udidStore.saveUdid(udidResult.udid);
        }
        return udidResult;
    }
}
