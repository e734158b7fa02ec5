create table gl_user (
  userId bigint unsigned not null,
  account varchar(255),
  name varchar(255),
  primary key (userId)
) engine=innodb default charset=gbk;

create table gl_role (
  roleId bigint unsigned not null,
  name varchar(255),
  primary key (roleId)
) engine=innodb default charset=gbk;

create table gl_function (
  functionId varchar(255) not null,
  name varchar(255),
  primary key (functionId)
) engine=innodb default charset=gbk;

create table gl_role_function (
  id bigint unsigned not null,
  roleId bigint,
  functionId varchar(255),
  primary key (id)
) engine=innodb default charset=gbk;

create table gl_acl (
  aclId bigint unsigned not null,
  resourceId varchar(255),
  userId bigint,
  roleId bigint,
  primary key (aclId)
) engine=innodb default charset=gbk;

create table gl_session (
  sessionId varchar(255) not null,
  userId bigint,
  createAt datetime,
  primary key (sessionId)
) engine=innodb default charset=gbk;

create table gl_log (
  logId bigint unsigned not null,
  userId bigint,
  ip varchar(255),
  logAt datetime,
  uri varchar(255),
  query_ varchar(255),
  primary key (logId)
) engine=innodb default charset=gbk;
