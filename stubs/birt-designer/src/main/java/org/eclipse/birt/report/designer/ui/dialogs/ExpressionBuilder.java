/*
 * Stand-in for the BIRT report designer (not served anywhere): only what the barcode plug-in calls.
 */
package org.eclipse.birt.report.designer.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog with a text holding the expression; on OK, getResult() gives the edited text.
 */
public class ExpressionBuilder extends Dialog {
	private String expression;
	private ExpressionProvider provider;
	private Text text;

	public ExpressionBuilder(Shell parentShell, String expression) {
		super(parentShell);
		this.expression = expression;
	}

	public void setExpressionProvier(ExpressionProvider provider) {
		this.provider = provider;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Expression Builder" + (provider == null ? "" : " - " + provider.getTitle()));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		text = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 400;
		gd.heightHint = 120;
		text.setLayoutData(gd);
		text.setText(expression == null ? "" : expression);
		return composite;
	}

	@Override
	protected void okPressed() {
		expression = text.getText();
		super.okPressed();
	}

	public String getResult() {
		return expression;
	}
}
