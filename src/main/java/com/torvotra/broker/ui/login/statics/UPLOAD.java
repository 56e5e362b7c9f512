/*
 * Maps upload-related view ids to numeric upload types, and maps upload types to their prompt
 * string resources.
 */
package com.torvotra.broker.ui.login.statics;

import com.obdatro.kingbroker.R;

public class UPLOAD {


    public static final int ID_CARD_TYPE_1  = 1 ;
    public static final int ID_CARD_TYPE_2  = 2 ;

    public static final int ID_CARD_TYPE_HEADICON = 901 ;

    public static final int ID_SAC = 911 ;

    public static final int ID_TAKE_IDENTITY_CARD = 1103 ;



    /**
     * Only the two card buttons are mapped, front to 1 and back to 2; any other view id yields 0.
     */
    public static int getType(int id){
        int type = 0 ;
        switch (id){
            case R.id.upload_card_front :
                type = ID_CARD_TYPE_1 ;
                break;
            case R.id.upload_card_reverse :
                type = ID_CARD_TYPE_2 ;
                break;
        }
        return type ;
    }

    /**
     * Four types have prompts; any other value, including 0 and ID_TAKE_IDENTITY_CARD, yields
     * resource id 0.
     */
    public static int getTextStr(int type){
        int resId = 0 ;
        switch (type){
            case ID_CARD_TYPE_1 :
                resId = R.string.upload_text_01 ;
                break ;
            case ID_CARD_TYPE_2 :
                resId = R.string.upload_text_02 ;
                break ;
            case ID_CARD_TYPE_HEADICON :
                resId = R.string.upload_text_headicon ;
                break ;
            case ID_SAC :
                resId = R.string.upload_text_sac ;
                break ;
        }
        return resId ;
    }

}
