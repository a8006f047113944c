/*
 * Requests an image upload receipt with no parameters. The base class sends the call and returns
 * the parsed receipt.
 */
package com.fenvetix.app.service;

import com.fenvetix.app.model.ImageUploadReceipt;
import com.fenvetix.app.service.util.ResponseHandlerFactory;
import com.fenvetix.app.service.util.ServiceExecutor;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.HashMap;
import java.util.Map;

public class GetImageUploadReceipt extends BcServiceBase<ImageUploadReceipt> {
    @Inject
    public GetImageUploadReceipt (
            @Named("GetImageUploadReceiptConfig") ServiceConfig serviceConfig,
            ServiceExecutor serviceExecutor,
            @Named("ImageUploadReceiptResponse") ResponseHandlerFactory responseHandlerFactory) {

        super(serviceConfig, serviceExecutor, responseHandlerFactory);
    }

    @Override
    public Map getRequestParams() {
        // A new empty map on each call, because the receipt request carries no parameters.
        return new HashMap<String, String>(0);
    }


}
