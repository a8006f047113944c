/*
 * Sends a child id and an image upload receipt to a service and returns the handler's parsed
 * result. Both values should be set before execute.
 */
package com.fenvetix.app.service;

import com.fenvetix.app.model.ImageUploadReceipt;
import com.fenvetix.app.service.util.ResponseHandlerFactory;
import com.fenvetix.app.service.util.ServiceExecutor;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.HashMap;
import java.util.Map;

public class ClaimChildProfilePhoto extends BcServiceBase<String> {
    /**
     * Must be set before execute, or building the parameters throws a NullPointerException.
     */
    private ImageUploadReceipt mReceipt;
    /**
     * Defaults to 0 if never set, and 0 is then sent as babyId.
     */
    private long mChildId;

    @Inject
    public ClaimChildProfilePhoto(
            @Named("ClaimChildProfilePhotoConfig") ServiceConfig serviceConfig,
            ServiceExecutor serviceExecutor,
            @Named("ClaimChildProfilePhotoResponse") ResponseHandlerFactory responseHandlerFactory) {

        super(serviceConfig, serviceExecutor, responseHandlerFactory);
    }

    public void setReceipt(ImageUploadReceipt receipt) {
        mReceipt = receipt;
    }

    public void setChildId(long childId) {
        mChildId = childId;
    }

    @Override
    protected Map getRequestParams() {
        HashMap<String, String> params = new HashMap<String, String>(2);
        params.put("babyId", String.valueOf(mChildId));
        params.put("receipt", String.valueOf(mReceipt.getReceipt()));
        return params;
    }
}
