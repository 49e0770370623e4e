/*
 * Builds the multi-channel packaging tab: a master check box that enables the tab and stores the
 * user's pkgFlag, a select-all box, a checkable table of the user's channel records, three input
 * fields, and add and delete buttons. The table viewer's input is the static listChannel.
 * InitListView reloads that list from the channel DAO for the current user and re-applies check
 * marks from each record's curkey. Adding, deleting, checking rows and select-all all write
 * straight to the database through DbMgr. createwindow must run before SetWindowEnable, because
 * SetWindowEnable touches every widget createwindow creates.
 */
package com.qihoo.jiagu.window;

import com.qihoo.jiagu.Strings;
import com.qihoo.jiagu.UserInfo;
import com.qihoo.jiagu.db.ChannelInfo;
import com.qihoo.jiagu.db.ChannelInfoDao;
import com.qihoo.jiagu.db.DbMgr;
import com.qihoo.jiagu.util.MD5Util;
import com.qihoo.jiagu.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class PkgSubWindow{

	private Shell shell;
	private Composite compositeShell;
	private Table m_table;
	private CheckboxTableViewer tableViewer;
	private Button checkButton;
	private Label Label1;
	private Label Label2;
	private Label Label3;
    private Combo mKeyCombo;
    private Combo mNameCombo;
	private Text mValueText;
	private Button addButton;
	private Button delButton;
	private Button allselectButton;
	
	/**
	 * Static, so every instance shares one list. It is the viewer's input object, so InitListView
	 * clears and refills it in place rather than replacing it, and that keeps the viewer showing
	 * the current rows.
	 */
	private static List<ChannelInfo> listChannel = new ArrayList< ChannelInfo >();

	/**
	 * Despite the parameter name, true enables the controls and ticks the master check box, and
	 * false disables them and unticks it. Both the master box and SettingWindow call it after
	 * createwindow.
	 */
	protected void SetWindowEnable(boolean bDisable)
	{
		checkButton.setSelection(bDisable);
		Label1.setEnabled(bDisable);
		Label2.setEnabled(bDisable);
		Label3.setEnabled(bDisable);
		addButton.setEnabled(bDisable);
		delButton.setEnabled(bDisable);
		mNameCombo.setEnabled(bDisable);
		mKeyCombo.setEnabled(bDisable);
		mValueText.setEnabled(bDisable);
		m_table.setEnabled(bDisable);
		allselectButton.setEnabled(bDisable);
	}

	private void SavePkgFlagStatus(boolean bSign)
	{

		// Stored as 1 or 0 in loginInfo.pkgFlag and mirrored into UserInfo, so the in-memory flag
		// matches the row just written.
		int flag = bSign ? 1:0;
		
		// Single quotes in the user name are doubled so the name stays inside the SQL string
		// literal; for example a'b becomes a''b.
		String strSQL = "update loginInfo set pkgFlag = " + flag + " where userName = '" + String.valueOf(UserInfo.getUsername()).replace("'", "''") + "'";
		DbMgr.getInstance().getDaoSession().getLoginDao().rawUpdate(strSQL);
		UserInfo.setPkgFlag(flag);
	}

	
	//创建SubTab窗口内容
	protected void createwindow(Shell Parent, Composite compositeInput){

		this.shell		= Parent;
		this.compositeShell = compositeInput;
		
		final int style = GridData.FILL_HORIZONTAL;

		Composite composite_top = new Composite(this.compositeShell, SWT.NULL);
		composite_top.setLayoutData(new GridData(style));
		composite_top.setLayout(new GridLayout(2, false));

		
		checkButton = new Button(composite_top, SWT.CHECK);
		checkButton.setText("启用多渠道打包");
		checkButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each toggle both updates the widgets and persists the flag, so the tab reopens
				// in the same state.
				SetWindowEnable(checkButton.getSelection());
				SavePkgFlagStatus(checkButton.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		allselectButton = new Button(composite_top, SWT.CHECK);
		allselectButton.setText("全选");
		allselectButton.setLayoutData(new GridData(style));
		allselectButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Applies to every row and to every record's curkey in the database, not only to
				// visible or selected rows.
				SetAllSelected(allselectButton.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		
		// Builds the table between the check boxes and the input row and fills it from the
		// database at once. The combos below do not exist yet, and the fill does not use them.
		ConstructListview();
		
		Composite composite = new Composite(this.compositeShell, SWT.NULL);
		composite.setLayoutData(new GridData(style));
		composite.setLayout(new GridLayout(2, false));
		int nWidth = 200;
		Label1 = new Label(composite, SWT.NULL);
		Label1.setText("统计平台:");

		mKeyCombo = new Combo(composite, SWT.BORDER | SWT.DROP_DOWN );
		GridData gd_label_1 = new GridData(style);
		gd_label_1.widthHint = nWidth;
		mKeyCombo.setLayoutData(gd_label_1);
		mKeyCombo.setToolTipText("不能包含 \" ' ? < > | * 等特殊字符");

		// Only the first entry becomes the initial text; later entries are only added as choices.
		// An empty list leaves the combo blank.
		boolean bSetName = true;
		for(String str : Strings.CHANNEL_KEY)
		{
			mKeyCombo.add(str);
			if(bSetName)
			{
				mKeyCombo.setText(str);
				bSetName = false;
			}
		
		}

		
		Label2 = new Label(composite, SWT.NULL);
		Label2.setText("渠道名称:");
		mNameCombo = new Combo(composite, SWT.BORDER | SWT.DROP_DOWN );
		GridData gd_label_2 = new GridData(style);
		gd_label_2.widthHint = nWidth;
		mNameCombo.setLayoutData(gd_label_2);
		mNameCombo.setToolTipText("不能包含 \" ' ? < > | * 等特殊字符");

		bSetName = true;
		for(String str : Strings.CHANNEL_NAME)
		{
			mNameCombo.add(str);
			if(bSetName)
			{
				mNameCombo.setText(str);
				bSetName = false;
			}
		
		}

		
		Label3= new Label(composite, SWT.NULL);
		Label3.setText("渠道编号:");
		mValueText = new Text(composite, SWT.BORDER );
		GridData gd_label_3 = new GridData(style);
		gd_label_3.widthHint = nWidth;
		mValueText.setLayoutData(gd_label_3);
		mValueText.setToolTipText("不能包含 \" ' ? < > | * 等特殊字符");

		Composite ButtonComposite = new Composite(this.compositeShell, SWT.NULL);
		ButtonComposite.setLayoutData(new GridData(style));
		ButtonComposite.setLayout(new GridLayout(2, true));

		addButton = new Button(ButtonComposite,SWT.CENTER);
		addButton.setText(" 添  加  ");		
		GridData gd_addButton = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL);
		addButton.setLayoutData(gd_addButton);
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {


				// Validation shows its own message box on failure, so the handler only has to stop
				// here.
				if(checkSignInput() == false)
					return ;
				
		         //以统计平台、渠道名称和登录名生成记录ID
				 String channelID = mKeyCombo.getText()  + mNameCombo.getText()  +UserInfo.getUsername();
		         String idString = MD5Util.getMd5(channelID);
		         
		         
				// Because the ID is a hash of platform, name and user, insertOrReplace overwrites
				// that row's channel number when the same platform and name are added again,
				// rather than adding a duplicate. New rows start checked, with curkey 1.
				DbMgr.getInstance().getDaoSession().getChannelDao().insertOrReplace(
		        		 new ChannelInfo(idString, mKeyCombo.getText(), mNameCombo.getText(), mValueText.getText(), UserInfo.getUsername(),1));
				
				// Reload so the table shows the written row and its check mark.
				InitListView();
			}
		});

		delButton = new Button(ButtonComposite,SWT.CENTER);
		delButton.setText("  删  除  ");
		GridData gd_delButton = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL);
		delButton.setLayoutData(gd_delButton);
		delButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				OnDelete();
			}
		});
		
		
	}


	//校验渠道信息输入
	protected boolean checkSignInput()
	{
		// The checks run in a fixed order: empty, then longer than 200 characters, then special
		// characters. Only the first failing rule is reported, and each rule tests all three
		// fields.
		if(TextUtils.isEmpty(mKeyCombo.getText()) ||
			TextUtils.isEmpty(mNameCombo.getText()) ||
			TextUtils.isEmpty(mValueText.getText()))
		{
			MsgBox.showErrMsgOk(shell,"系统提示", "输入内容不能为空");
			return false;
		}
		else if(mKeyCombo.getText().length() > 200 ||
				mNameCombo.getText().length() > 200||
				mValueText.getText().length() > 200)
		{
			MsgBox.showErrMsgOk(shell,"系统提示", "输入内容的长度不能超过200");
			return false;
		}
		else if(Util.existSpecialChar(mKeyCombo.getText()) ||
				Util.existSpecialChar(mNameCombo.getText()) ||
				Util.existSpecialChar(mValueText.getText()))
		{
			MsgBox.showErrMsgOk(shell,"系统提示", "不能包含 \" ' ? < > | * 等特殊字符");
			return false;
		}
		
		return true;
	}

	//全部选中
	private void SetAllSelected(boolean bSelect){
		for(TableItem item : m_table.getItems())
		{
			item.setChecked(bSelect);
		}

		int curkey = bSelect? 1:0;
		// Each loaded record is written back one at a time, even when it is already in the target
		// state.
		for(ChannelInfo p : listChannel)
		{
			p.setCurkey(curkey);
			DbMgr.getInstance().getDaoSession().update(p);
		}
	}

	//创建渠道信息列表
	private void ConstructListview(){

		tableViewer = CheckboxTableViewer.newCheckList(compositeShell, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.MULTI);
		tableViewer.setContentProvider(new channelTableContentProvider());  
        tableViewer.setLabelProvider(new channelTableLabelProvider());  
        tableViewer.setInput(listChannel);
        
        //双击列表项填充输入框
        tableViewer.addDoubleClickListener(new  IDoubleClickListener() {
			
			@Override
			public void doubleClick(DoubleClickEvent event) {

				// getSelectionIndex returns -1 when no row is selected, so the handler returns
				// without filling the fields.
				int nIndex = m_table.getSelectionIndex();
				if(nIndex < 0)
					return ;

	            ChannelInfo p = (ChannelInfo) m_table.getItem(nIndex).getData();

	            mKeyCombo.setText(p.getChannelKey());
	            mNameCombo.setText(p.getChannelName());
	            mValueText.setText(p.getChannelValue());
	            
			}
		});
        
        //勾选时更新数据库中渠道的选中状态
        tableViewer.addCheckStateListener(new ICheckStateListener() {
			
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {

				// The element is the ChannelInfo itself, because the viewer's input is
				// listChannel.
				ChannelInfo p = (ChannelInfo)event.getElement();

			    int flag = event.getChecked()?1:0;

				p.setCurkey(flag);
			    DbMgr.getInstance().getDaoSession().update(p);
	            
			}
		});

        
		// m_table is assigned only here. The listeners above read it when an event fires, so it is
		// already set by then.
		m_table = tableViewer.getTable();
		m_table.setLinesVisible(true);
		m_table.setHeaderVisible(true);
		
		GridData gd_m_table = new GridData(GridData.FILL_BOTH);
		gd_m_table.heightHint = 260;
		gd_m_table.horizontalAlignment = SWT.CENTER;
		gd_m_table.widthHint = 340;
		m_table.setLayoutData(gd_m_table);

		TableColumn newColumnTableColumn_3 = new TableColumn(m_table, SWT.NONE);
		newColumnTableColumn_3.setWidth(140);
		newColumnTableColumn_3.setText("统计平台");
		newColumnTableColumn_3.addSelectionListener(new SelectionAdapter() {
			
			// Each column keeps its own asc flag: the first click sorts ascending, the next
			// descending, and so on. Clicking another column does not reset this one.
			boolean asc = true;
			public void widgetSelected(SelectionEvent e) {
				
				tableViewer.setSorter(asc?ListviewSort_channel.KEY_ASC:ListviewSort_channel.KEY_DESC);
				asc=!asc;
			}
		});
				
				
		
		TableColumn newColumnTableColumn = new TableColumn(m_table, SWT.NONE);
		newColumnTableColumn.setWidth(100);
		newColumnTableColumn.setText("渠道名称");
		newColumnTableColumn.addSelectionListener(new SelectionAdapter(){
			boolean asc = true;
			public void widgetSelected(SelectionEvent e) {
				
				tableViewer.setSorter(asc?ListviewSort_channel.NAME_ASC:ListviewSort_channel.NAME_DESC);
				asc=!asc;
			}
				
		});
				
			
		TableColumn newColumnTableColumn_1 = new TableColumn(m_table, SWT.NONE);
		newColumnTableColumn_1.setWidth(100);
		newColumnTableColumn_1.setText("渠道编号");
		newColumnTableColumn_1.addSelectionListener(new SelectionAdapter(){
			boolean asc = true;
			public void widgetSelected(SelectionEvent e) {
				
				tableViewer.setSorter(asc?ListviewSort_channel.VALUE_ASC:ListviewSort_channel.VALUE_DESC);
				asc=!asc;
			}
				
		});
				
		// Runs after m_table is assigned, because InitListView walks its items.
		InitListView();
		
	}


	//刷新列表
	private void InitListView()
	{
		// Only records whose Lname equals the current user name are loaded.
		List<ChannelInfo> list = DbMgr.getInstance().getDaoSession().getChannelDao().queryBuilder().where(ChannelInfoDao.Properties.Lname.eq(UserInfo.getUsername())).list();
		
		listChannel.clear();
		listChannel.addAll(list);
		tableViewer.refresh(true);   

		// refresh rebuilds the items without check state, so the marks are restored from curkey: 1
		// checks a row and any other value unchecks it.
		for(TableItem item : m_table.getItems())
		{
			ChannelInfo pInfo = (ChannelInfo)item.getData();
			item.setChecked(pInfo.getCurkey()==1);
		}
	}

	//删除渠道操作
	private void OnDelete()
	{
        

        // Multiple rows may be selected because the table was created with SWT.MULTI.
        int[] array = m_table.getSelectionIndices();
        if(array.length < 1)
        {
        	MsgBox.showWarnMsgOk(shell,"系统提示", "请先选择一条记录");
        	return ;
        }
        
		int retvalue = MsgBox.showWarnMsgOkCancel(shell,"系统提示", "您确定要删除么");
		if(retvalue == SWT.CANCEL)
			return ;

		// Items are not rebuilt until the refresh below, so the indices captured above still point
		// at the same rows while records are deleted.
		for(int index : array)
		{
			ChannelInfo p = (ChannelInfo) m_table.getItem(index).getData();
			DbMgr.getInstance().getDaoSession().getChannelDao().delete(p);
			listChannel.remove(p);
	
		}
		
		tableViewer.refresh(true);   

	}
	
}
