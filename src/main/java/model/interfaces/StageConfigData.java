package model.interfaces;

/**
 * The data of one configuration of a stage.
 */
public interface StageConfigData {

	String getConfigObject();

	String getView();
}
