/*
 * Holds the four arguments of a deferred request, so that onTokenRefresh() can pass them back into
 * post(); the constructor sets every field.
 */
package fentario.mchatcore.net.http;

import fentario.mchatcore.model.domain.DomainApiObject;
import fentario.mchatcore.task.ITaskHandler;

class PendingRequest {
    protected DomainApiObject fDomainApiObject = null;
    protected int fReqId;
    protected IHttpRequestBuilder fBuilder;
    protected ITaskHandler fHandler;

    PendingRequest(int reqId,DomainApiObject domainApiObject, IHttpRequestBuilder builder, ITaskHandler handler) {
        this.fReqId = reqId;
        this.fBuilder = builder;
        this.fHandler = handler;
        this.fDomainApiObject = domainApiObject;
    }
}
