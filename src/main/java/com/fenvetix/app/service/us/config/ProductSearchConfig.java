/*
 * Configures a GET to the public gear search path, forcing plain HTTP instead of the inherited
 * scheme and leaving authentication settings to ServiceConfig.
 */
package com.fenvetix.app.service.us.config;

import com.fenvetix.app.service.ServiceConfig;

public class ProductSearchConfig extends ServiceConfig {

    private final String PATH = "/ws/public/search/gear/v1";

    @Override
    public String path() {
        return PATH ;
    }

    @Override
    public HttpMethod method() {
        return HttpMethod.GET;
    }

    @Override
    public ServiceScheme scheme() {
        return ServiceScheme.HTTP;
    }
}
