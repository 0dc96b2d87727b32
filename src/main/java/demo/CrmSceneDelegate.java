package demo;

import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.module.Constant;

/**
 * What the game tells a help-centre scene: no ticket to open, the VIP type of the player's profile, the CRM's own way
 * to the tickets and its default category scene.
 */
class CrmSceneDelegate extends IGGCRM.FAQSenceDelegate {

    /**
     * MainActivity opens the help, contact and my-tickets scenes with a new instance of this same
     * delegate.
     */
    @Override
    public String getTicketId() {
        return null;
    }

    @Override
    public Constant.VIPType getVipType() {
        return Constant.VIPType.PROFILE;
    }

    @Override
    public int getGotoTicketWay() {
        return -1;
    }

    @Override
    public String getCategorySence() {
        return null;
    }
}
