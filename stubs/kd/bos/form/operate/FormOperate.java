// Stand-in for the host form platform (kd.bos): an operation started on a shown form.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;

public class FormOperate {

    private final String operateKey;
    private final LocaleString operateName;
    private final OperateOption option;
    private final IFormView view;
    private final ListSelectedRow listFocusRow;

    public FormOperate(String operateKey, LocaleString operateName, OperateOption option, IFormView view,
                       ListSelectedRow listFocusRow) {
        this.operateKey = operateKey;
        this.operateName = operateName;
        this.option = option;
        this.view = view;
        this.listFocusRow = listFocusRow;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public LocaleString getOperateName() {
        return operateName;
    }

    public OperateOption getOption() {
        return option;
    }

    public IFormView getView() {
        return view;
    }

    public ListSelectedRow getListFocusRow() {
        return listFocusRow;
    }
}
