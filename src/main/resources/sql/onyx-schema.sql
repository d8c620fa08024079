-- The tables of the knowledge base in MySQL mode (AccessDB, Document, BNCaseGroup,
-- KnowledgeBase.readForm). Load it into an empty database. The code writes some table names
-- in upper case, so the server must run with lower_case_table_names=1. Ids are given by the
-- code (AccessDB.getNextID), not by the server; -1 stands for "none" in the id columns.

create table annotators (
  id int not null primary key,
  name varchar(255) not null
);

create table domains (
  id int not null primary key,
  name varchar(255) not null
);

-- text holds the report when filepath is null; otherwise the report is read from filepath.
create table documents (
  id int not null primary key,
  name varchar(255),
  description text,
  domain int,
  text longtext,
  filepath text
);

-- type is the id of the ontology type; type_name its name, used when the id no longer resolves.
create table networks (
  id int not null primary key,
  name varchar(255),
  type int,
  type_name varchar(255)
);

create table nodes (
  id int not null primary key,
  name varchar(255),
  network int,
  parentid int,
  offset int,
  source int
);

-- synonyms: comma-separated.
create table states (
  id int not null primary key,
  name varchar(255),
  nodeid int,
  offset int,
  synonyms text
);

-- The cases. states, sources and disagreements hold lists of ids.
create table netinstances (
  id int not null primary key,
  network int,
  casegroup int,
  states text,
  offset int,
  sources text,
  disagreements text,
  textstart int,
  textend int,
  isrule boolean default false
);

-- sources and annotators (lists of ids) are set for disagreement groups only.
create table case_groups (
  id int not null primary key,
  annotator int,
  document int,
  textstart int,
  textend int,
  comment text,
  sources text,
  annotators text,
  invalidategs boolean default false
);

-- typerelationstring: relation:subject:modifier names of the ontology sentence.
create table case_relations (
  id int not null primary key,
  typerelation int,
  subjectcase int,
  modifiercase int,
  casegroup int,
  typerelationstring varchar(255)
);

-- The lexicon. The list columns are comma-separated.
create table dictionary (
  word varchar(255) not null,
  base varchar(255),
  parts_of_speech text,
  form_types text,
  form_values text,
  variants text,
  spelling_variants text,
  source_type int
);

-- Knowledge written as text: type "simple_ontology" and "grammar".
create table forms (
  type varchar(255) not null,
  content longtext
);
