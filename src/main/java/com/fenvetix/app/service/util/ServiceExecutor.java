/*
 * Runs a service described by a ServiceConfig with string parameters, returning its response.
 */
package com.fenvetix.app.service.util;

import com.fenvetix.app.service.ServiceConfig;

import java.util.Map;

public interface ServiceExecutor {
	public ServiceResponse executeService(ServiceConfig serviceConfig, Map<String, String> requestParams) throws Exception;
}
