// Stand-in for the HR base platform (kd.hr.hbp): base of the bill edit-form plug-ins.
package kd.hr.hbp.formplugin.web;

import kd.bos.bill.AbstractBillPlugIn;

public class HRDataBaseEdit extends AbstractBillPlugIn {
}
