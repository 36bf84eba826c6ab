// Stand-in for the host form platform (kd.bos): the base of a card-grid page: shows its cards (from the metadata) as child forms.
package kd.bos.portal.pluginnew;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Metadata;
import kd.bos.portal.constant.SchemeType;

public class GridContainerPlugin extends AbstractFormPlugin {

    /** The cards of this page: card key to card form id. */
    public Map<String, String> getAllCardConfigMap() {
        return Metadata.pairs("form." + getView().getFormShowParameter().getFormId() + ".cards");
    }

    public void showAllCardForm(Map<String, String> cards, boolean refresh) {
        cards.forEach((cardKey, formId) -> {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(formId);
            parameter.getOpenStyle().setShowType(ShowType.InContainer);
            parameter.getOpenStyle().setTargetKey(cardKey);
            getView().showForm(parameter);
        });
    }

    /** The client reloads the cards after a refresh, firing showAllCardForm again. */
    public void clickFreshGridContainer() {
    }

    public void editEnd(SchemeType schemeType, String layout, Object cards) {
        getPageCache().put("layout", layout);
    }
}
