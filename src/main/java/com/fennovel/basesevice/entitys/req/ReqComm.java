/*
 * Public request fields; any left unassigned, including the boxed isRead, stay null.
 */
package com.fennovel.basesevice.entitys.req;

import java.util.List;

public class ReqComm {
    public String id;
    public Integer isRead;
    public String yakId;
    public List<String> types;
}
