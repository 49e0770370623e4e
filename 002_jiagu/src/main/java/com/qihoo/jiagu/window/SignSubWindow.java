/*
 * Builds the automatic-signing panel: a checkbox that turns the feature on and off, a table of the
 * current user's saved keystores, and fields for keystore path, keystore password, alias and alias
 * password. createwindow must run first, because every other method and handler here uses the
 * widgets it creates. Editing the path or password makes onChange reload the keystore and fill the
 * alias combo. Add checks the key, writes a SignInfo row and reloads the table, while Delete
 * removes the selected row. Both adjust the user's other rows so that a single row keeps curkey 1,
 * the default signature.
 */
package com.qihoo.jiagu.window;

import com.qihoo.jiagu.UserInfo;
import com.qihoo.jiagu.db.DbMgr;
import com.qihoo.jiagu.db.SignInfo;
import com.qihoo.jiagu.db.SignInfoDao;
import com.qihoo.jiagu.util.ApkUtil;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class SignSubWindow {
	/**
	 * Static, so every instance shares it; it is the table viewer's input, and InitListView
	 * refills it from the database.
	 */
	private static List<SignInfo>	pathList = new ArrayList<SignInfo>(); 
	
	private Shell					shell;
	private Composite 				compositeShell;
	private TableViewer				tableViewer;
	private Table					m_table;
	
	private Text					mKeystore;
	private Text 					mKeystorePassword;
	private Combo 					mKeyAliases;
	private Text 					mKeyPassword;
	
	private Label 					Label2, Label3, Label4, Label5;
	private Button					browseButton, addButton, delButton; ; 
	private Button 					checkButton, checkButtonDef;
	
	public SignSubWindow() {
	}
	
	/**
	 * True checks the box, enables every control and keeps the field text; false also clears the
	 * four fields. onChange then runs on the result, so with empty fields it disables the alias
	 * combo and key password again even after a true call.
	 */
	protected void SetWindowEnable(boolean bDisable)
	{
		checkButton.setSelection(bDisable);
		Label2.setEnabled(bDisable);
		Label3.setEnabled(bDisable);
		Label4.setEnabled(bDisable);
		Label5.setEnabled(bDisable);
		
		browseButton.setEnabled(bDisable);
		addButton.setEnabled(bDisable);
		delButton.setEnabled(bDisable);
		checkButtonDef.setEnabled(bDisable);
		
		mKeystore.setEnabled(bDisable);
		mKeystorePassword.setEnabled(bDisable);
		mKeyAliases.setEnabled(bDisable);
		mKeyPassword.setEnabled(bDisable);
		
		m_table.setEnabled(bDisable);
		
		if(!bDisable)
		{
			mKeystore.setText("");
			mKeystorePassword.setText("");
			mKeyAliases.setText("");
			mKeyPassword.setText("");
		}
		onChange();
	}

	
	/**
	 * Maps the flag to 1 or 0, stores it in the current user's loginInfo row, then copies the same
	 * value into UserInfo so the in-memory flag matches the database.
	 */
	private void SaveSignFlagStatus(boolean bSign)
	{
		int nSign;
		if(bSign){
			nSign = 1;
		}else{
			nSign = 0;
		}
		
		// 转义单引号，避免用户名破坏SQL语句
		String userName = UserInfo.getUsername();
		if (userName != null) {
			userName = userName.replace("'", "''");
		}
		String strSQL = "update loginInfo set signFlag = " + nSign + " where userName = '" + userName + "'"; 
		
		DbMgr.getInstance().getDaoSession().getLoginDao().rawUpdate(strSQL);
		
		UserInfo.setSignFlag( nSign );
	}
		
	/**
	 * Children are added to the parent in order, which sets their layout order: checkbox, table,
	 * the path/password/alias grid, then the default checkbox with the Add and Delete buttons.
	 */
	protected void createwindow(Shell parentshell,Composite compositeInput) 
	{
		shell = parentshell;
		compositeShell = compositeInput;
		int	gridStyle = GridData.FILL_HORIZONTAL;
		
		checkButton = new Button(compositeShell, SWT.CHECK);
		checkButton.setText("启用自动签名");
		checkButton.setLayoutData( new GridData(gridStyle));

		checkButton.addSelectionListener(new SelectionListener(){
			
			public void widgetSelected(SelectionEvent arg0) {
				SetWindowEnable(checkButton.getSelection());

        		// The widgets are updated first, then the new flag is saved.
        		SaveSignFlagStatus(checkButton.getSelection());
			}

			public void widgetDefaultSelected(SelectionEvent arg0) {}});
		
		ConstructListview();

		Composite composite = new Composite(compositeShell, SWT.NULL);
		composite.setLayoutData( new GridData(gridStyle));
		// Three columns per row: label, input, then a button or an empty spacer label.
		GridLayout layout = new GridLayout(3, false); 
		composite.setLayout(layout);

		Label2 = new Label(composite,SWT.NONE);
		Label2.setText("路径:"); 

		mKeystore = new Text(composite, SWT.BORDER|SWT.SINGLE);
		mKeystore.setLayoutData( new GridData(gridStyle));	
		browseButton = new Button(composite, SWT.PUSH);
		browseButton.setText("浏览");
        browseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                FileDialog fileDialog = new FileDialog(browseButton.getShell(), SWT.OPEN);
                fileDialog.setText("keystore");
                String fileName = fileDialog.open();
                if (null != fileName) {
                	mKeystore.setText(fileName);
                	// Clearing the password makes onChange run with an empty password, which
                	// empties and disables the alias combo until a password is typed for the new
                	// file.
                	if (null != mKeystorePassword){
                		mKeystorePassword.setText("");
                	}
                }
    	    }
        });

		Label3 = new Label(composite, SWT.NONE);
		Label3.setText("keystore密码:");
		
		mKeystorePassword = new Text(composite, SWT.PASSWORD | SWT.BORDER);
		mKeystorePassword.setLayoutData( new GridData(gridStyle));
		// Empty label filling the third column, so the next label starts a new row.
		new Label(composite, SWT.NONE);
		
		Label4 = new Label(composite, SWT.NONE);
		Label4.setText("别名:");
		
		mKeyAliases = new Combo(composite, SWT.READ_ONLY);
		mKeyAliases.setLayoutData( new GridData(gridStyle));
		// Stays disabled until onChange loads a keystore that has at least one alias.
		mKeyAliases.setEnabled(false);
		new Label(composite, SWT.NONE);
	
		Label5 = new Label(composite, SWT.NONE);
		Label5.setText("别名密码:");
		
		mKeyPassword = new Text(composite, SWT.PASSWORD | SWT.BORDER);
		mKeyPassword.setLayoutData( new GridData(gridStyle));
		mKeyPassword.setEnabled(false);
		new Label(composite, SWT.NONE);
		
		mKeystore.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
            	onChange();
            }
        });
        mKeystorePassword.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
            	onChange();
            }
        });
        // The alias password belongs to the alias chosen before, so a new selection clears it.
        mKeyAliases.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	mKeyPassword.setText("");
            }
        });
  
		Composite	composite1 = new Composite(compositeShell, SWT.NULL);
		composite1.setLayoutData( new GridData(gridStyle));
		// True makes the three columns equal width.
		GridLayout	layout1 = new GridLayout(3, true); 
		composite1.setLayout( layout1 );
		
		checkButtonDef = new Button(composite1, SWT.CHECK);
		checkButtonDef.setText("设为默认签名");
		checkButtonDef.setSelection(true);
		checkButtonDef.setLayoutData( new GridData(gridStyle));
		checkButtonDef.setToolTipText( "没有签名的apk进行加固时，将使用默认签名进行自动签名操作");
				
		
		addButton = new Button(composite1, SWT.PUSH);
		addButton.setText("  添  加  ");
		addButton.setLayoutData( new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		addButton.addSelectionListener(new SelectionAdapter() {
	            public void widgetSelected(SelectionEvent e) {
	            	if (!shell.isDisposed()){
	            		
	            		// Defers the save to the display's event queue, so it runs on the UI
	            		// thread after this selection event has returned.
	            		shell.getDisplay().asyncExec(new Runnable(){
									
							public void run() {
								if (!checkSignInput()){
						    		return;
						    	}
						    	String md5 = ApkUtil.getKeystoreMD5(mKeystore.getText(), mKeystorePassword.getText(), mKeyAliases.getText());
						    	
						    	// Only a request: the query below can still force this to 1.
						    	int nCurkey = checkButtonDef.getSelection() ? 1 : 0;
						    	
						    	// The same keystore MD5 added by the same user always gives the
						    	// same string.
						    	String idString = md5 + UserInfo.getUsername();
						    	
						    	
						    	// Finds this user's other default rows: curkey 1 and a different
						    	// keystore MD5.
						    	List<SignInfo> ls = DbMgr.getInstance().getDaoSession().getSignInfoDao().queryBuilder().where(
						    			SignInfoDao.Properties.Curkey.eq(1),
						    	SignInfoDao.Properties.Lname.eq(UserInfo.getUsername()), 
						    	SignInfoDao.Properties.KeystoreMD5.notEq(md5)
						    										).list();
						    	
						    	// Example: the first keystore a user saves finds no other default,
						    	// so it becomes the default even if the box is unchecked.
						    	if (ls.size() < 1){
						    		//没有其他默认签名，当前签名设为默认
						    		nCurkey = 1;
						    	}else{
						    		// A new default demotes each other default row to 0, so only
						    		// one stays.
						    		if (nCurkey == 1){
						    			for (SignInfo p : ls){
						    				p.setCurkey(0);
						    				DbMgr.getInstance().getDaoSession().getSignInfoDao().update(p);
						    			}
						    		}
						    	}
						    	
						    	
						    	DbMgr.getInstance().getDaoSession().getSignInfoDao().insertOrReplace(new SignInfo(idString, md5, UserInfo.getUsername(),
				    					mKeystore.getText(),
				    					mKeystorePassword.getText(),
				    					mKeyAliases.getText(), nCurkey,
				    					mKeyPassword.getText()));
						    	
						    	// Reloads the table, then clears path and password. onChange on
						    	// the empty fields disables the alias combo and key password
						    	// again.
						    	InitListView();
						    	mKeystore.setText("");
						    	mKeystorePassword.setText("");
						    	onChange();
						    	MsgBox.showInformathionOk(shell, "系统提示", "签名已保存");
							}});
	            	}
	            }
	        });
		
		delButton = new Button(composite1, SWT.CENTER);
		delButton.setText("  删  除 ");
		delButton.setLayoutData( new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		delButton.addSelectionListener(new SelectionAdapter() {
	            public void widgetSelected(SelectionEvent e) {
	            	OnDelete();
	            }
	        });

	}
	
	private void ConstructListview()
	{
		// The viewer creates its own table, which m_table takes after the columns' setup begins
		// below.
		tableViewer = new TableViewer(compositeShell, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL|SWT.H_SCROLL);
		tableViewer.setContentProvider(new signTableContentProvider());
		tableViewer.setLabelProvider(new signTableLabelProvider());
		// Holds the shared list itself, so later changes to pathList appear after refresh.
		tableViewer.setInput(pathList);
		
		tableViewer.addDoubleClickListener(new IDoubleClickListener(){
			public void doubleClick(DoubleClickEvent arg0) {
				// A negative index means nothing is selected, so the double click does nothing.
				int nIndex = m_table.getSelectionIndex();
				if (nIndex < 0){
					return;
				}
				SignInfo p = (SignInfo)m_table.getItem(nIndex).getData();
				
				// Each setText fires the modify listeners, and onChange clears the alias password,
				// so the alias and its password are set after the path and keystore password.
				mKeystore.setText(p.getKeyPath());
				mKeystorePassword.setText( p.getPassword1() );
				mKeyAliases.setText(p.getAlias());
				mKeyPassword.setText(p.getPassword2());
				
				// Curkey 1 marks the default signature, so the default checkbox shows it.
				boolean bcheck = (p.getCurkey().intValue() == 1) ? true : false;
				checkButtonDef.setSelection(bcheck);
			}});
		
		m_table = tableViewer.getTable();
		m_table.setLinesVisible(true);
		m_table.setHeaderVisible(true);	

	    GridData gd_m_table = new GridData(GridData.FILL_BOTH);
        gd_m_table.heightHint = 260;
        gd_m_table.horizontalAlignment = SWT.CENTER;
        gd_m_table.widthHint = 340;
        m_table.setLayoutData(gd_m_table);

		TableColumn newColumnTableColumn_3 = new TableColumn(m_table, SWT.NONE);
		newColumnTableColumn_3.setWidth(190);
		newColumnTableColumn_3.setText("keystore文件路径");
		newColumnTableColumn_3.addSelectionListener(new SelectionAdapter() {
			// Each column keeps its own direction: the first click sorts ascending, the next
			// descending, and so on.
			boolean asc = true;
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(asc?ListviewSort_Sign.KEY_ASC:ListviewSort_Sign.KEY_DESC);
				asc = !asc;
			}
		});
		
		TableColumn newColumnTableColumn = new TableColumn(m_table, SWT.NONE);
		newColumnTableColumn.setWidth(100);
		newColumnTableColumn.setText("别名");
		newColumnTableColumn.addSelectionListener(new SelectionAdapter() {
			boolean asc = true;
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(asc?ListviewSort_Sign.ALIAS_ASC:ListviewSort_Sign.ALIAS_DESC);
				asc = !asc;
			}
		});

		TableColumn newColumnTableColumn_2 = new TableColumn(m_table, SWT.NONE);
		newColumnTableColumn_2.setWidth(50);
		newColumnTableColumn_2.setText("默认 ");
		newColumnTableColumn_2.addSelectionListener(new SelectionAdapter() {
			boolean asc = true;
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setSorter(asc?ListviewSort_Sign.SELECTED_ASC:ListviewSort_Sign.SELECTED_DESC);
				asc = !asc;
			}
		});

		// 初始化配置的参数列表
		InitListView();
		
	}
	
	/**
	 * Loads every SignInfo row for the current user, replaces the shared list's contents, and
	 * refresh(true) also updates the labels of rows already shown.
	 */
	private void InitListView()
	{
		List<SignInfo> list = DbMgr.getInstance().getDaoSession().getSignInfoDao().queryBuilder().where(
				SignInfoDao.Properties.Lname.eq(UserInfo.getUsername())).list();
		
		pathList.clear();
		pathList.addAll(list);
		tableViewer.refresh(true);
	}
	
	private void OnDelete()
	{
		// A negative index means no row is selected, so a warning is shown instead.
		int nIndex = m_table.getSelectionIndex();
		if (nIndex < 0){
			MsgBox.showWarnMsgOk(shell, "系统提示", "请先选择一条记录");
			return;
		}
		// Cancel in the confirm dialog leaves both table and database unchanged.
		if (MsgBox.showWarnMsgOkCancel(shell, "系统提示", "您确定要删除么") == SWT.CANCEL){
			return ;
		}
		
		SignInfo p = (SignInfo)m_table.getItem(nIndex).getData();
		
		// 删除默认签名时，将另一条签名设为默认
		if (p.getCurkey() == 1){
			List<SignInfo> ls = DbMgr.getInstance().getDaoSession().getSignInfoDao().queryBuilder().where(
					SignInfoDao.Properties.Curkey.eq(0), SignInfoDao.Properties.Lname.eq(UserInfo.getUsername())
														).list();
			// The first non-default row of this user becomes the default; if there is none, no
			// default remains once this row is deleted.
			if (ls.size() > 0){
				SignInfo pInfo = ls.get(0);
				pInfo.setCurkey(1);
				DbMgr.getInstance().getDaoSession().getSignInfoDao().update(pInfo);
			}
		}
		
		DbMgr.getInstance().getDaoSession().getSignInfoDao().delete(p);
		
        // Removes the row from the in-memory list instead of querying again, then redraws the
        // table.
        pathList.remove(p);
        tableViewer.refresh(true);
	}
	
	/**
	 * Returns 1 when the keystore loaded and has aliases. Any other case, including empty input or
	 * a load failure, disables and empties the alias combo and key password and returns -1.
	 */
	private int onChange() {
        // A path of only spaces or an empty password skips loading and goes straight to the reset
        // below.
        if (mKeystore.getText().trim().length() == 0
                || mKeystorePassword.getText().length() == 0) {
        } else {
            try {
            	// Cleared before loading, so a failed load leaves nothing from the previous
            	// keystore.
            	mKeyAliases.removeAll();
            	mKeyPassword.setText("");
            	
                // Uses the JVM's default keystore type; a file in another format fails in load and
                // ends in the catch.
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                FileInputStream fis = new FileInputStream(mKeystore.getText());
                // The finally closes the stream even when load throws, for example on a wrong
                // password.
                try {
                    keyStore.load(fis, mKeystorePassword.getTextChars());
                } finally {
                    fis.close();
                }
                Enumeration<String> aliases = keyStore.aliases();
                int count = 0;
                while (aliases.hasMoreElements()) {
                    String alias = aliases.nextElement();
                    mKeyAliases.add(alias);
                    count++;
                }

                // A keystore with no aliases falls through to the same reset as a failure.
                if (count != 0) {
                	mKeyAliases.setEnabled(true);
                	mKeyPassword.setEnabled(true);
                	mKeyAliases.select(0);
                	return 1;
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
        mKeyAliases.setEnabled(false);
        mKeyPassword.setEnabled(false);
    	mKeyAliases.removeAll();
    	mKeyPassword.setText("");
    	return -1;
    }
	
	/**
	 * All four fields must be non-empty (untrimmed here, unlike onChange), then ApkUtil checks the
	 * alias password. Either failure shows an error dialog and returns false.
	 */
	protected boolean checkSignInput()
    {
    	if (mKeystore.getText().isEmpty() || mKeystorePassword.getText().isEmpty()
            || mKeyAliases.getText().isEmpty() || mKeyPassword.getText().isEmpty() )
    	{
    		MsgBox.showErrMsgOk(shell, "系统提示", "输入内容不能为空");
			return false;
			
    	}
    	
    	if (!ApkUtil.keyPassCorect(mKeystore.getText(), mKeystorePassword.getText(), mKeyAliases.getText(), mKeyPassword.getText())){
			MsgBox.showErrMsgOk(shell, "系统提示", "别名密码错误，请重试");
			return false;
		}
    	
    	return true;
    }
	
}
