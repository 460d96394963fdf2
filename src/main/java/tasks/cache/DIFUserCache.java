package tasks.cache;

import java.util.ArrayList;
import java.util.HashMap;

import model.transferobjects.IMUser;

import modules.cache.DIFCacheException;
import modules.cache.DIFCacheInterface;
import modules.cache.DIFCacheKeyGen;

import tasks.DIFCache;

/**
 * Classe responsável por encapsular operaçãoes sobre o Cache do usuario.
 * 
 */
public class DIFUserCache {
	
	/**
	 * Variavel mapeia o id do usuario.
	 */
	private Long userId;
	
	
	/**
	 * Construtor Padrão.
	 * 
	 * @param userId Id do usuário.
	 */
	public DIFUserCache( Long userId ) {
		setUserId(userId);
	}
	
	
	/**
	 * Método responsavel por remover o cache do usuario
	 */
	public void cleanUserCache(){
		// Each cache region is cleared in its own try block, so a cache error in one region does
		// not stop the removal from the others.
		String cacheKey = null;
		DIFCacheInterface cache = DIFCache.getInstance();
		
		//test if user exists on cache or not
		try {
			cacheKey = DIFCacheKeyGen.genUserKey( getUserId() );
			// An entry is removed only if the cache returns something for its key.
			if ( cache.getCache(DIFCache.USER_CACHE_NAME, cacheKey) != null ){
				//cache for the User, remove it
				cache.remove(DIFCache.USER_CACHE_NAME, cacheKey );
			}
		} catch (DIFCacheException e) { }
		
		
		//test if user exists on cache or not
		try {
			cacheKey = DIFCacheKeyGen.genDetailKey( getUserId() );
			if ( cache.getCache(DIFCache.DETAIL_CACHE_NAME, cacheKey) != null ){
				//cache for the User, remove it
				cache.remove(DIFCache.DETAIL_CACHE_NAME, cacheKey );
			}
		} catch (DIFCacheException e) { }
		
		
		//test if user exists on cache or not
		try {
			cacheKey = DIFCacheKeyGen.genGroupKey( getUserId() );
			if ( cache.getCache(DIFCache.USER_GROUP_CACHE_NAME, cacheKey) != null ){
				//cache for the User, remove it
				cache.remove(DIFCache.USER_GROUP_CACHE_NAME, cacheKey );
			}
		} catch (DIFCacheException e) { }
		
		//test if user exists on cache or not
		try {
			// The service configuration operation region is keyed with the same user key as the
			// user region.
			cacheKey = DIFCacheKeyGen.genUserKey( getUserId() );
			if ( cache.getCache(DIFCache.SERVICECONFIGURATION_OPERATION_CACHE_NAME, cacheKey) != null ){
				//cache for the User, remove it
				cache.remove(DIFCache.SERVICECONFIGURATION_OPERATION_CACHE_NAME, cacheKey );
			}
		} catch (DIFCacheException e) { }
	}

	
	/**
	 * Método responsavel por verificar se exite cache de cadastro do usuario
	 * 
	 * @return <b>true</b> se houver cache, <b>false</b>, caso contrário.
	 * 
	 * @throws DIFCacheException
	 */
	public boolean detailsCacheExists() throws DIFCacheException{
		// getUserDetails turns cache errors into null. This check therefore reports false on a
		// cache failure rather than throwing the declared DIFCacheException.
		if( this.getUserDetails() != null )
			return true;
		
		return false;
	}
	
	
	/**
	 * Método responsavel por obter do cache os dados do usuário.
	 * 
	 * @return
	 */
	public IMUser getUserDataByID(){
		DIFCacheInterface cache = DIFCache.getInstance();
		String userIdKey = DIFCacheKeyGen.genUserKey( getUserId() );

		// A null result means either no entry or a cache error, because DIFCacheException is
		// swallowed here.
		try {
			return (IMUser) cache.getCache(DIFCache.USER_CACHE_NAME, userIdKey);
			
		} catch (DIFCacheException ce) {
			return null;
		}
	}

	
	/**
	 * Método responsavel por obter dados do cache ref. ao cadastro do usuário.
	 * 
	 * @return <b>HashMap</b>, caso exista o caches.
	 */
	public HashMap<String, String> getUserDetails(){
		DIFCacheInterface cache = DIFCache.getInstance();
		
		String userDetailKey = DIFCacheKeyGen.genDetailKey( getUserId() );		
		try {
			// The detail region is assumed to hold a HashMap of strings under this key.
			// setUserDetails is what stores that shape, and a cast failure is not caught.
			return (HashMap<String, String>) cache.getCache(DIFCache.DETAIL_CACHE_NAME, userDetailKey);
		} catch (DIFCacheException ce) {
			return null;
		}
	}

	
	/**
	 * Método responsavel por obter a lista de grupos associados ao usuário, tratando erro de camada de cache.
	 * 
	 * @return ArrayList<Short>
	 */
	public ArrayList<Short> getUserGroups(){
		DIFCacheInterface cache = DIFCache.getInstance();
		
		String userGroupKey = DIFCacheKeyGen.genGroupKey( getUserId() );
		
		try {
			return (ArrayList<Short>) cache.getCache(DIFCache.USER_GROUP_CACHE_NAME, userGroupKey);
		} catch (DIFCacheException ce) {
			return null;
		}
	}
	
	
	/**
	 * Método responsavel por obter o Id do usuário.
	 * 
	 * @return Long
	 */
	private Long getUserId() {
		return userId;
	}


	/**
	 * Método responsavel por obter a existência de cache referente a lista de grupos associados ao usuario.
	 * 
	 * @return <b>true</b> se houver cache, <b>false</b>, caso contrário.
	 * 
	 * @throws DIFCacheException
	 */
	public boolean groupsCacheExists() throws DIFCacheException{
		// Returns false both when there are no cached groups and when the cache failed.
		if( this.getUserGroups() != null )
			return true;
		
		return false;
	}

	
	/**
	 * Método responsavel por persistir no cache o cadastro do usuário.
	 * 
	 * @param user
	 * 
	 * @throws DIFCacheException
	 */
	public void setUserDataByID( IMUser user ) throws DIFCacheException{
		DIFCacheInterface cache = DIFCache.getInstance();
		String userIdKey = DIFCacheKeyGen.genUserKey( getUserId() );
		
		// Unlike the getters, the setters let DIFCacheException reach the caller.
		cache.useCache(DIFCache.USER_CACHE_NAME, userIdKey, user);
	}
	
	
	
	/**
	 * Método responsavel por persistir propriedades relacionadas ao usuário no cahce.
	 * 
	 * @param properties
	 * 
	 * @throws DIFCacheException
	 */
	public void setUserDetails( HashMap<String, String> properties ) throws DIFCacheException{
		DIFCacheInterface cache = DIFCache.getInstance();
		
		String userDetailKey = DIFCacheKeyGen.genDetailKey( getUserId() );
		
		cache.useCache(DIFCache.DETAIL_CACHE_NAME, userDetailKey, properties);
	}
	

	/**
	 * Método responsavel por cachear a lista de grupos do Usuário.
	 * 
	 * @param groups
	 * 
	 * @throws DIFCacheException
	 */
	public void setUserGroups( ArrayList<Short> groups ) throws DIFCacheException{
		DIFCacheInterface cache = DIFCache.getInstance();
		
		String userGroupKey = DIFCacheKeyGen.genGroupKey( getUserId() );
		
		cache.useCache(DIFCache.USER_GROUP_CACHE_NAME, userGroupKey, groups);
	}
	
	
	/**
	 * Método responsavel por persistir o Id do usuário.
	 * 
	 * @param userId
	 */
	private void setUserId(Long userId) {
		this.userId = userId;
	}
	
	
	/**
	 * Método responsavel por verificar a existência do cache ref. ao cadastro do usuário.
	 * 
	 * @return <b>true</b> se houver cache, <b>false</b>, caso contrário.
	 * 
	 * @throws DIFCacheException
	 */
	public boolean userCacheByIdExists() throws DIFCacheException{
		if( this.getUserDataByID() != null )
			return true;
		
		return false;
	}
}
