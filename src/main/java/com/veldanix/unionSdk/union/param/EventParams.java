/*
 * Carries one event report as four strings: event id, user id, role id and a data payload. Callers
 * either use the four-argument constructor or chain the nested Builder's setters and call build().
 * The Builder turns a null event id, uid or role id into an empty string and passes the data value
 * through, so data can stay null.
 */
package com.veldanix.unionSdk.union.param;

public class EventParams
{
    private String eventId;
    private String data;
    private String roleID;
    private String uid;

    /**
     * Arguments go in as event id, uid, role id, data, which is not the field declaration order;
     * swapping the two middle strings still compiles but mixes up uid and role id.
     */
    public EventParams(String sEventId, String snUid, String snRoleID, String ssData)
    {
        eventId = sEventId;
        uid = snUid;
        roleID = snRoleID;
        data = ssData;
    }
    
    public String getData()
    {
        return data;
    }
    
    public String getEventId()
    {
        return eventId;
    }
    
    public String getRoleID()
    {
        return roleID;
    }
    
    public String getUid()
    {
        return uid;
    }
    
    public void setData(String data)
    {
        this.data = data;
    }
    
    public void setEventId(String eventId)
    {
        this.eventId = eventId;
    }
    
    public void setRoleID(String roleID)
    {
        this.roleID = roleID;
    }
    
    public void setUid(String uid)
    {
        this.uid = uid;
    }
    

    public static final class Builder
    {
        /**
         * Ids start empty and data starts null, so build() with no setters gives "", "", "" and
         * null.
         */
        private String buildEventId = "";
        private String buildUid = "";
        private String buildRoleId = "";
        private String buildData = null;


        /**
         * The checks write back into this Builder, so a null set earlier stays replaced by "" if
         * the Builder is reused; for example setUid(null).build() yields uid "".
         */
        public EventParams build(){
            if ((buildEventId == null) || buildEventId.isEmpty())
            {
                this.buildEventId = "";
            }
            if ((buildUid == null) || buildUid.isEmpty())
            {
                this.buildUid = "";
            }
            if ((buildRoleId == null) || buildRoleId.isEmpty())
            {
                this.buildRoleId = "";
            }
            if ((buildData == null))
            {
                this.buildData = null;
            }
            return new EventParams(buildEventId,buildUid,buildRoleId,buildData);
        }

        public Builder setData(String data){
            this.buildData = data;
            return this;
        }
        
        public Builder setEventId(String eventId){
            this.buildEventId = eventId;
            return this;
        }
        
        public Builder setRoleId(String roleId){
            this.buildRoleId = roleId;
            return this;
        }

        public Builder setUid(String uid){
            this.buildUid = uid;
            return this;
        }
    }
}
