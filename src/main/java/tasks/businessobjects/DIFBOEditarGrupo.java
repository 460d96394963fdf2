/*
 * Handles a request to create or edit a group. init() reads the group fields and the "gravar" flag
 * from the request; when gravar is 1 it checks for a name clash and requires a non-empty name.
 * run() then saves the group only if gravar is 1 and no clash was found, appends an
 * OperationMessage with the outcome, and adds the selected group's data and the group list to the
 * context's XML document. The fields filled in init() are the state run() works from, so init()
 * must run first. After a create, saveGroupData() writes the new id back, so getGroupData() can
 * describe the saved group.
 */
package tasks.businessobjects;

import java.util.ArrayList;

import model.transferobjects.IMGroup;

import modules.identitymanager.interfaces.IdentityManagerModule;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import tasks.DIFBusinessLogic;
import tasks.DIFRequest;
import tasks.DIFTrace;
import tasks.modules.DIFModules;

public class DIFBOEditarGrupo extends DIFBusinessLogic {

	private String descricao;
	/**
	 * Defaults to 0, so a request without a parseable "gravar" value only displays: there is no
	 * duplicate check, no name validation and no save.
	 */
	private int gravar = 0;
	/**
	 * Set by init() from CheckIfGroupExists(). It blocks the save in run() and is echoed as the
	 * "isDuplicated" attribute.
	 */
	private boolean hasGroupDuplicate;
	private Short idGrupo;
	private Short idGrupoPai;
	
	private String nome;
	
	/**
	 * @param isError
	 */
	protected void addMessage( boolean isError ) {
		// Appends an OperationMessage element with an empty L child directly under the document
		// root; its only payload is the type attribute, "error" or "success".
		Document dom = getContext().getXMLDocument();
		
		Element root = dom.getDocumentElement();
		Element messageElement = dom.createElement("OperationMessage");
		root.appendChild(messageElement);
		
		Element list = dom.createElement("L");
		messageElement.appendChild(list);
		
		if( isError ) {
			messageElement.setAttribute("type", "error");
		} else {
			messageElement.setAttribute("type", "success");
		}
		
	}
	
	
	/**
	 * Reports a clash only when gravar is 1 and getByName returns exactly one group; zero matches,
	 * several matches or null report none. For a create (null idGrupo) any exact-name match is a
	 * clash; for an edit the match must have a different id, so saving group 5 under its own name
	 * passes, while giving it group 7's name does not.
	 */
	protected boolean CheckIfGroupExists() throws Exception {
		if (getGravar() == 1) {
			ArrayList<IMGroup> listGroups = DIFModules.identityManager().group().getByName(getNome() );
			
			IMGroup objGrp = null;
			if( listGroups != null && listGroups.size() == 1 ) {
				objGrp = listGroups.get(0);
			}

			if( getIdGrupo() == null && objGrp != null && objGrp.getName().equals(getNome())) {
				return true;
			} else if( (getIdGrupo() != null && objGrp != null ) 
							&& objGrp.getName().equals(getNome())
							&& objGrp.getGroupId().shortValue() != getIdGrupo().shortValue() ) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Valida parametros obrigatorios para a execucao do Business Object
	 * 
	 * @param objTrace
	 * @return
	 */
	protected boolean checkParams( DIFTrace objTrace ) {
		//Valida preenchimento do nome
		if ( getNome() == null || getNome().equals("") ) {
			objTrace.doTrace("....Must specify 'nome' ");
			return false;
		}
		return true;
	}

	/**
	 * @param request
	 */
	protected void fillGroupInformation( DIFRequest request ) {
		setNome( request.getStringAttribute("grupoName") );
		setDescricao( request.getStringAttribute("grupoDescricao") );
		
		setIdGrupo( request.getShortAttribute("group_id", null ) );
		// A group_id of zero or below becomes null, so such a request is handled as a create:
		// group_id=0 gives a null idGrupo, and saveGroupData() then calls create.
		if( getIdGrupo() != null && getIdGrupo().shortValue() <= 0 ) setIdGrupo( null );
		
		setIdGrupoPai( request.getShortAttribute("idGrupoPai", null ) );
	}
	
	/**
	 * @return the descricao
	 */
	public String getDescricao() {
		return descricao;
	}
	
	/**
	 * @return the gravar
	 */
	public int getGravar() {
		return gravar;
	}

	/**
	 * @param dom
	 * @param root
	 */
	protected void getGroupData( Document dom, Element root ) {
		// Create Group element
	    try	{
			// When an id is present, the stored group's name, description and parent take
			// precedence over the request values, which are used only if the lookup returns null.
			// Any exception is printed and swallowed, so a partly filled Group element may stay in
			// the document.
			Element rootElement = dom.createElement("Group");
			root.appendChild(rootElement);
			
			//create element line
			Element elementLine = dom.createElement("L");
			rootElement.appendChild(elementLine);

			IMGroup objGrp = null;
			String IDGrupo = "";
			String IDGrupoPai = "";
			if( getIdGrupo() != null ) {
				IDGrupo = getIdGrupo().toString();
				
				objGrp = DIFModules.identityManager().group().getById( getIdGrupo() );
				
				IDGrupoPai = getIdGrupoPai() != null ? getIdGrupoPai().toString() : "";
				// The stored parent id overrides the request's idGrupoPai, which is used only if
				// the group is not found or has no parent; without an id the parent stays empty
				// even if the request sent one.
				IDGrupoPai = (objGrp != null && objGrp.getParentGroupId() != null) ? objGrp.getParentGroupId().toString() : IDGrupoPai;
			}
			
			// Set attributes
			elementLine.setAttribute("Id", IDGrupo );
			elementLine.setAttribute("grupoName", ((objGrp != null) ? objGrp.getName() : getNome()) );
			elementLine.setAttribute("grupoDescricao", ((objGrp != null) ? objGrp.getDescription() : getDescricao()) );
			elementLine.setAttribute("idGrupoPai", IDGrupoPai );
			elementLine.setAttribute("isDuplicated", "" + isHasGroupDuplicate() );
			
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * @param dom
	 * @param root
	 */
	protected void getGroupsToXML( Document dom, Element root ) {
		DIFBOCommonTasks.getGroups(dom, root, true );
	}
	
	/**
	 * @return the idGrupo
	 */
	public Short getIdGrupo() {
		return idGrupo;
	}


	
	/**
	 * @return the idGrupoPai
	 */
	public Short getIdGrupoPai() {
		return idGrupoPai;
	}
	
	
	/**
	 * @return the nome
	 */
	public String getNome() {
		return nome;
	}

	@Override
	public boolean init() {
		DIFTrace objTrace = getContext().getDIFTrace();
		DIFRequest request = getContext().getDIFRequest();
		
		try {
				fillGroupInformation( request );
				
				//Obtem parametros simples da request
				try {
					// A missing value makes parseInt throw NumberFormatException, which is
					// ignored, leaving gravar at 0; a value that is not a String fails the cast
					// and makes init() return false through the outer catch.
					setGravar(Integer.parseInt((String)request.getAttribute("gravar") ));
				} catch (NumberFormatException nfe) {
				}
				
				//Valida se o grupo que foi modificado não existe outro grupo igual a ele
				setHasGroupDuplicate( CheckIfGroupExists() );
				
				
				//Valida parametros obrigatorios
				if ( getGravar() == 1 ) {
					// The duplicate check above has already used the unvalidated name; an empty
					// name still makes init() return false here.
					return checkParams( objTrace );
				}
				return true;
			
		} catch ( Exception e ) {
			e.printStackTrace();
			objTrace.doTrace("...." + e.getMessage() );
			return false;
		}
	}
	
	
	/**
	 * @return the hasGroupDuplicate
	 */
	public boolean isHasGroupDuplicate() {
		return hasGroupDuplicate;
	}

	
	@Override
	public boolean run() {
		DIFTrace objTrace = getContext().getDIFTrace();
		Document dom = getContext().getXMLDocument();
		
		try {
			
			Element root = dom.getDocumentElement();
			
			// A duplicate name skips the save without adding any OperationMessage; only the
			// isDuplicated attribute reports it.
			if(getGravar() == 1 && !isHasGroupDuplicate() ) {
				objTrace.doTrace( "....Creating or Updating group. Saving data");
				
				//Salva dados do novo Grupo
				if( saveGroupData() ) {
					addMessage( false );
				} else {
					addMessage( true );
				}
				
			}
			
			//Obtem dados do grupo selecionado
			getGroupData(dom, root );

			//Obtem grupos
			getGroupsToXML(dom, root );
			
		} catch ( Exception e ) {
			e.printStackTrace();
			objTrace.doTrace("...." + e.getMessage());
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Creates the group when idGrupo is null and updates it otherwise, always marked as not
	 * internal; any exception is traced and turns into false.
	 */
	protected boolean saveGroupData() {
		try {
			IdentityManagerModule identityManager = DIFModules.identityManager();
			
			IMGroup group = new IMGroup();
			
			group.setGroupId(getIdGrupo());
			group.setName( getNome() );
			group.setDescription( getDescricao() );
			group.setInternal(false);
			group.setParentGroupId(getIdGrupoPai());
			
			if( getIdGrupo() == null ) {
				//Grava nova entrada
				identityManager.group().create(group);
			} else {
				//Atualiza grupo
				identityManager.group().update(group);
			}
			
			// After a create, the new id is recovered by looking the name up again and taking the
			// first match; if nothing is found, idGrupo stays null and getGroupData() shows the
			// request values.
			if( getIdGrupo() == null ) {
				ArrayList<IMGroup> list = identityManager.group().getByName( getNome() );
				IMGroup grData = ( list != null && list.size() > 0 ) ? list.get(0) : null; 
				setIdGrupo( (grData != null) ? grData.getGroupId() : null );
			}
			
			return true;
		} catch( Exception e ) {
			e.printStackTrace();
			getContext().getDIFTrace().doTrace("...." + e.getMessage() );
			return false;
		}
	}

	
	/**
	 * @param descricao the descricao to set
	 */
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * @param gravar the gravar to set
	 */
	public void setGravar(int gravar) {
		this.gravar = gravar;
	}
	
	/**
	 * @param hasGroupDuplicate the hasGroupDuplicate to set
	 */
	public void setHasGroupDuplicate(boolean hasGroupDuplicate) {
		this.hasGroupDuplicate = hasGroupDuplicate;
	}
	
	/**
	 * @param idGrupo the idGrupo to set
	 */
	public void setIdGrupo( Short idGrupo ) {
		this.idGrupo = idGrupo;
	}
	
	
	/**
	 * @param idGrupoPai the idGrupoPai to set
	 */
	public void setIdGrupoPai(Short idGrupoPai) {
		this.idGrupoPai = idGrupoPai;
	}


	/**
	 * @param nome the nome to set
	 */
	public void setNome(String nome) {
		this.nome = nome;
	}
}
