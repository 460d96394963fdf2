-- Schema and seed of the DIF database (H2), run once per JVM.

CREATE TABLE application (
	provider_id SMALLINT NOT NULL,
	application_id SMALLINT NOT NULL,
	name VARCHAR(100) NOT NULL,
	registered BOOLEAN DEFAULT TRUE NOT NULL,
	PRIMARY KEY (provider_id, application_id)
);

CREATE TABLE service_configuration (
	service_configuration_id INT PRIMARY KEY,
	provider_id SMALLINT NOT NULL,
	application_id SMALLINT NOT NULL,
	media_id SMALLINT NOT NULL,
	service_id VARCHAR(50) NOT NULL,
	name VARCHAR(100) NOT NULL,
	is_public BOOLEAN DEFAULT FALSE NOT NULL
);

CREATE TABLE stage (
	service_configuration_id INT NOT NULL,
	stage_id SMALLINT NOT NULL,
	business_object VARCHAR(200),
	view_name VARCHAR(200),
	error_view VARCHAR(200),
	validator VARCHAR(200),
	call_back VARCHAR(200),
	has_session BOOLEAN DEFAULT FALSE NOT NULL,
	has_authentication BOOLEAN DEFAULT FALSE NOT NULL,
	has_authorization BOOLEAN DEFAULT FALSE NOT NULL,
	has_publishing BOOLEAN DEFAULT TRUE NOT NULL,
	debug BOOLEAN DEFAULT FALSE NOT NULL,
	proxy_cache_invalidation BOOLEAN,
	PRIMARY KEY (service_configuration_id, stage_id)
);

CREATE TABLE stage_configuration (
	service_configuration_id INT NOT NULL,
	stage_id SMALLINT NOT NULL,
	config_id SMALLINT NOT NULL,
	view_name VARCHAR(200),
	config_object VARCHAR(200),
	PRIMARY KEY (service_configuration_id, stage_id, config_id)
);

CREATE TABLE stage_parameter (
	service_configuration_id INT NOT NULL,
	stage_id SMALLINT NOT NULL,
	param_name VARCHAR(50) NOT NULL,
	param_value VARCHAR(200)
);

CREATE TABLE stage_message (
	service_configuration_id INT NOT NULL,
	stage_id SMALLINT NOT NULL,
	language VARCHAR(5) NOT NULL,
	message_key VARCHAR(100) NOT NULL,
	message_text VARCHAR(500)
);

-- An operation of a service configuration; config_id null: the operation of the service itself.
CREATE TABLE operation (
	operation_id INT PRIMARY KEY,
	service_configuration_id INT NOT NULL,
	config_id SMALLINT,
	name VARCHAR(100) NOT NULL
);

-- An operation granted to a user or to a group.
CREATE TABLE credential (
	operation_id INT NOT NULL,
	user_id BIGINT,
	group_id SMALLINT
);

CREATE TABLE dif_group (
	group_id SMALLINT PRIMARY KEY,
	identifier SMALLINT,
	name VARCHAR(100) NOT NULL,
	description VARCHAR(500),
	parent_group_id SMALLINT,
	internal BOOLEAN DEFAULT FALSE NOT NULL
);

CREATE TABLE dif_user (
	user_id BIGINT PRIMARY KEY,
	login_name VARCHAR(50) NOT NULL UNIQUE,
	password VARCHAR(100) NOT NULL,
	user_name VARCHAR(100),
	email_address VARCHAR(100),
	group_id SMALLINT,
	suspension BOOLEAN DEFAULT FALSE NOT NULL
);

CREATE TABLE user_group (
	user_id BIGINT NOT NULL,
	group_id SMALLINT NOT NULL,
	PRIMARY KEY (user_id, group_id)
);

CREATE TABLE user_detail (
	user_id BIGINT NOT NULL,
	detail_key VARCHAR(50) NOT NULL,
	detail_value VARCHAR(200)
);

CREATE TABLE user_preference (
	user_id BIGINT NOT NULL,
	pref_key VARCHAR(50) NOT NULL,
	pref_value VARCHAR(200)
);

INSERT INTO application VALUES (1, 1, 'DIF', TRUE);

INSERT INTO service_configuration VALUES (1, 1, 1, 1, 'grupos', 'Grupos', FALSE);

INSERT INTO stage (service_configuration_id, stage_id, business_object, view_name, error_view, has_session,
	has_authentication, has_authorization, has_publishing, debug)
	VALUES (1, 1, 'tasks.businessobjects.DIFBOEditarGrupo', 'grupos/editarGrupo.jsp', 'difcore/error.jsp', TRUE,
	TRUE, TRUE, TRUE, TRUE);

INSERT INTO stage_message VALUES (1, 1, 'pt', 'titulo', 'Editar grupo');
INSERT INTO stage_message VALUES (1, 1, 'en', 'titulo', 'Edit group');

INSERT INTO operation VALUES (1, 1, NULL, 'editar');

INSERT INTO dif_group VALUES (1, 1, 'Todos', 'Todos os utilizadores', NULL, FALSE);
INSERT INTO dif_group VALUES (2, 2, 'Administradores', 'Administradores do sistema', 1, FALSE);
INSERT INTO dif_group VALUES (3, 3, 'Utilizadores', 'Utilizadores sem administração', 1, FALSE);
INSERT INTO dif_group VALUES (4, 4, 'Sistema', 'Grupo interno', NULL, TRUE);

INSERT INTO credential VALUES (1, NULL, 2);

INSERT INTO dif_user VALUES (1, 'admin', 'admin', 'Administrador', 'admin@localhost', 2, FALSE);
INSERT INTO dif_user VALUES (2, 'joao', 'joao', 'João Silva', 'joao@localhost', 3, FALSE);
INSERT INTO dif_user VALUES (3, 'maria', 'maria', 'Maria Santos', 'maria@localhost', 2, TRUE);

INSERT INTO user_group VALUES (1, 2);
INSERT INTO user_group VALUES (2, 3);
INSERT INTO user_group VALUES (3, 2);

INSERT INTO user_detail VALUES (1, 'departamento', 'Informática');
INSERT INTO user_detail VALUES (1, 'telefone', '210000000');

INSERT INTO user_preference VALUES (1, 'tema', 'claro');
