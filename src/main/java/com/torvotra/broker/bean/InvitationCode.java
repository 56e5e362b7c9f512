/*
 * Holds an invitation code parsed from JSON, with its source category. The source is stored as a
 * Source enum mapped from the numeric userType field.
 */
package com.torvotra.broker.bean;

import org.json.JSONObject;

public class InvitationCode extends BaseBean {

    public enum Source {
        Nothing(-1), Person(0), Organization(10), Exam(20);
        int type;
        Source(int t){
            type = t;
        }
        /**
         * Only 0, 10 and 20 map to a real source. Any other code, such as 5, keeps the default
         * Nothing.
         */
        public static Source valueOf(int t) {
            Source source = Nothing;
            switch (t) {
                case 0:
                    source = Person;
                    break;
                case 10:
                    source = Organization;
                    break;
                case 20:
                    source = Exam;
                    break;
                default:
            }
            return source;
        }

        public int getType() {
            return type;
        }
        
        public boolean isNothing() {
            return this == Nothing;
        }
    }

    public String inviteCode;
    private Source source;

    /**
     * A missing userType defaults to -1, which maps to Nothing. A missing inviteCode becomes the
     * empty string through optString.
     */
    public static InvitationCode fromJson(JSONObject obj) {
        InvitationCode record = new InvitationCode();
        record.inviteCode = obj.optString("inviteCode");
        record.setSource(obj.optInt("userType", -1));
        return record;
    }

    public Source getSource() {
        return source;
    }
    
    /**
     * Dereferences source, which a bare constructor leaves null. fromJson always sets it.
     */
    public int getSourceType() {
        return source.getType();
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    /**
     * Stores the mapped enum, not the raw code, so getSourceType can differ from the input: 5
     * reads back as -1.
     */
    public void setSource(int type) {
        this.source = Source.valueOf(type);
    }
}
